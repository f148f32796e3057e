/*
 * Builds a GET request to a fixed outside token URL that ignores NetworkConstants and the hub
 * flag.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class WXAccessTokenRequest extends BaseRequest {

    public WXAccessTokenRequest() {
        super("https://api.weixin.qq.com/sns/oauth2/access_token", KoalaRequestType.GET);
    }
}
