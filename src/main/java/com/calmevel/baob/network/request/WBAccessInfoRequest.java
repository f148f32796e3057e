/*
 * Builds a GET request to a fixed outside URL that does not use the NetworkConstants host, so host
 * settings do not affect it.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class WBAccessInfoRequest extends BaseRequest {

    public WBAccessInfoRequest() {
        super("https://api.weibo.com/2/users/show.json", KoalaRequestType.GET);
    }
}
