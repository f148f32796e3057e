/*
 * Event that shows or hides HomeActivity's badge. isRead is obeyed only while no conversation is
 * unread, and type names the push kind.
 */
package com.calmevel.baob.controller;

import com.calmevel.baob.utils.eventbus.IEvent;

/**
 * 新通知提示事件
 */
public class NotifyComeEvent implements IEvent {

    public boolean isRead;//是否已读
    public String type;//推送类型

    public NotifyComeEvent(boolean isRead) {
        this.isRead = isRead;
    }

    public NotifyComeEvent(boolean isRead, String type) {
        this.isRead = isRead;
        this.type = type;
    }
}
