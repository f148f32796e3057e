// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served here): the base of the requests the
// app hands to IWeiboShareAPI. It only carries what the app sets.
package com.sina.weibo.sdk.api.share;

/**
 * A request to the Weibo app.
 */
public abstract class BaseRequest {

    /** Id the caller gives the request. */
    public String transaction;
}
