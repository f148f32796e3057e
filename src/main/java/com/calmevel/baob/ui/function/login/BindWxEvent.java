/*
 * Event-bus payload with the same three public fields, access token, refresh token and unionid,
 * each assigned directly from the constructor.
 */
package com.calmevel.baob.ui.function.login;

import com.calmevel.baob.utils.eventbus.IEvent;

public class BindWxEvent implements IEvent {
    public String access_token;
    public String refresh_token;
    public String unionid;

    public BindWxEvent(String access_token, String refresh_token, String unionid) {
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        this.unionid = unionid;
    }
}
