// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served here): signs in through the Weibo
// app. Weibo is not installed on this machine, so an authorisation fails through the caller's
// listener, as it does on a phone without Weibo.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo sign-in for one activity.
 */
public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** Asks Weibo to authorise the app; the outcome goes to listener. */
    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo is not installed"));
    }

    /** To be called from the activity's onActivityResult; no Weibo screen was opened here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
