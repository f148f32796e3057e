// Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served here): the handle the app gets from
// WXAPIFactory. WeChat is not installed on this machine, so nothing is ever handed over.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's link to WeChat.
 */
public interface IWXAPI {

    /** Registers the app id with WeChat; false when WeChat is absent. */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands a request to WeChat; false when it could not be handed over. */
    boolean sendReq(BaseReq req);
}
