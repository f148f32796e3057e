/*
 * Event carrying a third-party login result: an int method, access and refresh tokens, a unionid,
 * and a nickname and avatar address. The nickname and avatar address are package-private, so only
 * classes in this login package can read them.
 */
package com.calmevel.baob.ui.function.login;

import com.calmevel.baob.utils.eventbus.IEvent;

public class ThirdPartyLoginEvent implements IEvent {

    public int method;
    public String access_token;
    public String refresh_token;
    public String unionid;
    String nickname;
    String headerUrl;

    public ThirdPartyLoginEvent(int method, String access_token, String refresh_token, String unionid, String nickname, String headerUrl) {
        this.method = method;
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        this.unionid = unionid;
        this.nickname = nickname;
        this.headerUrl = headerUrl;
    }
}
