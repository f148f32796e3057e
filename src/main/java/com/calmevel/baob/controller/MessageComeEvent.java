/*
 * Event whose isRead flag HomeActivity copies to the tab bar's badge: true hides it, false shows
 * it.
 */
package com.calmevel.baob.controller;

import com.calmevel.baob.utils.eventbus.IEvent;

/**
 * 新密语提示事件
 */
public class MessageComeEvent implements IEvent {

    public boolean isRead;

    public MessageComeEvent(boolean isRead) {
        this.isRead = isRead;
    }


}
