/*
 * Event-bus payload holding an access token, refresh token and unionid, stored exactly as passed
 * to the constructor in public fields.
 */
package com.calmevel.baob.ui.function.login;

import com.calmevel.baob.utils.eventbus.IEvent;

public class BindWeiboEvent implements IEvent {
    public String access_token;
    public String refresh_token;
    public String unionid;

    public BindWeiboEvent(String access_token, String refresh_token, String unionid) {
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        this.unionid = unionid;
    }
}
