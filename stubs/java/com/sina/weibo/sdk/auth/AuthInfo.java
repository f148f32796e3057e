// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served here): the app key, redirect URL and
// scope of a Weibo authorisation. With no Weibo here, nothing reads them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * What the app asks Weibo to authorise.
 */
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
