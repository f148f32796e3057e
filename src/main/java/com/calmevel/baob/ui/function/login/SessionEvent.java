/*
 * Event carrying one login-state flag, set when the event is constructed.
 */
package com.calmevel.baob.ui.function.login;

import com.calmevel.baob.utils.eventbus.IEvent;

public class SessionEvent implements IEvent {

    public boolean isLogin;
    public SessionEvent (boolean isLogin){
        this.isLogin=isLogin;
    }
}
