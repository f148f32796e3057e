/*
 * Event carrying text, a snapshot of the search input, to its subscribers.
 */
package com.calmevel.baob.controller;

import com.calmevel.baob.utils.eventbus.IEvent;

/**
 * 搜索输入框变化事件
 */
public class SearchEditEvent implements IEvent {

    public String text;

    public SearchEditEvent(String text) {
        this.text = text;
    }
}
