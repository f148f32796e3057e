/*
 * Builds a GET request to a fixed outside user info URL, independent of NetworkConstants and its
 * host.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class WXUerInfoRequest extends BaseRequest {
    public WXUerInfoRequest() {
        super("https://api.weixin.qq.com/sns/userinfo", KoalaRequestType.GET);

    }
}
