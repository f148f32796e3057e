/*
 * Event with one flag, isShow, set at construction and public for subscribers.
 */
package com.calmevel.baob.controller;

import com.calmevel.baob.utils.eventbus.IEvent;

/**
 * 搜索框是否出现
 */
public class SearchShowEvent implements IEvent {

    public boolean isShow;

    public SearchShowEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
