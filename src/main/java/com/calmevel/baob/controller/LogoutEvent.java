/*
 * Carries no data. Posting it makes HomeActivity clear the session and open login.
 */
package com.calmevel.baob.controller;

import com.calmevel.baob.utils.eventbus.IEvent;

/**
 * 用户退出事件
 */
public class LogoutEvent implements IEvent {
    public LogoutEvent() {
        super();
    }
}
