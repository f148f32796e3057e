// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served here): the handle the app gets from
// WeiboShareSDK. Weibo is not installed on this machine, so nothing is ever shared.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * The app's link to the Weibo app.
 */
public interface IWeiboShareAPI {

    /** Registers the app key with Weibo; false when Weibo is absent. */
    boolean registerApp();

    boolean isWeiboAppInstalled();

    /**
     * Hands a share to Weibo, authorising first with authInfo when token is empty. Returns false
     * when it could not be handed over; the outcome of the authorisation goes to listener.
     */
    boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
            WeiboAuthListener listener);
}
