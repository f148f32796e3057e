// Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served here): the base of the requests the
// app hands to IWXAPI.sendReq. It only carries what the app sets.
package com.tencent.mm.sdk.modelbase;

/**
 * A request to WeChat.
 */
public abstract class BaseReq {

    /** Id the caller gives the request, returned with its response. */
    public String transaction;
}
