/*
 * Event asking HomeActivity to show the fragment class named by fragmentName, or the publish
 * screen. isNoti also tints the notify tab.
 */
package com.calmevel.baob.controller;

import com.calmevel.baob.utils.eventbus.IEvent;

/**
 * TabBar变化事件
 */
public class TabBarEvent implements IEvent {

    public String fragmentName;
    public boolean isNoti;//是否是Notify

    public TabBarEvent(String name,boolean isNoti) {
        this.fragmentName = name;
        this.isNoti = isNoti;
    }
}
