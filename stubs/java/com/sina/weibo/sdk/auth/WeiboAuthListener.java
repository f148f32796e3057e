// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served here): the listener the app gives
// for the outcome of a Weibo authorisation.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Outcome of a Weibo authorisation.
 */
public interface WeiboAuthListener {

    /** Authorised; values holds the token fields (see Oauth2AccessToken.parseAccessToken). */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
