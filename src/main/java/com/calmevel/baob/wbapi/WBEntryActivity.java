/*
 * Runs the Weibo single sign-on as an activity with no layout. onCreate builds AuthInfo from the
 * application's Weibo settings and starts authorisation. The SDK's result comes back through
 * onActivityResult, which forwards it to the same SsoHandler so that authListener is called. A
 * valid token is saved and then used to request the account's screen name and large avatar; on
 * success a ThirdPartyLoginEvent is posted on the app's EventBus. Failure, cancel and any account
 * response all end with finish().
 */
package com.calmevel.baob.wbapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.SessionsRequest;
import com.calmevel.baob.network.request.WBAccessInfoRequest;
import com.calmevel.baob.network.response.WBAccessInfoResponse;
import com.calmevel.baob.ui.function.login.ThirdPartyLoginEvent;
import com.calmevel.baob.utils.AccessTokenKeeper;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo sign-in without a view of its own: asks Weibo to authorise the app, fetches the account's
 * name and avatar, hands them to the login screens as a ThirdPartyLoginEvent and closes.
 */
public class WBEntryActivity extends Activity {

    /**
     * Kept as a field because onActivityResult must reach the same handler that started
     * authorisation.
     */
    private SsoHandler ssoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication app = MainApplication.getApp();
        AuthInfo authInfo = new AuthInfo(this, app.getWBAppid(), app.getWBUrl(), app.getWBScope());
        ssoHandler = new SsoHandler(this, authInfo);
        ssoHandler.authorize(authListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the returned result to the handler, which is what delivers it to authListener.
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    private WeiboAuthListener authListener = new WeiboAuthListener() {
        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
            // A missing token and a token whose session is not valid are both treated as a failed
            // sign-in.
            if (token != null && token.isSessionValid()) {
                // Saved before the account request, so the token is kept whatever that request
                // returns.
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), token);
                loadAccount(token);
            } else {
                ToastUtil.show(R.string.wb_auth_fail);
                finish();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ToastUtil.show(R.string.wb_auth_fail);
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }
    };

    /**
     * Reads the Weibo account of the token, then posts the sign-in for the login screens.
     */
    private void loadAccount(final Oauth2AccessToken token) {
        WBAccessInfoRequest request = new WBAccessInfoRequest();
        request.addParams("access_token", token.getToken());
        request.addParams("uid", token.getUid());
        new RequestLogic.Builder().setTaskId("wb_access_info").setRequest(request)
                .setListener(new KoalaTaskListener<WBAccessInfoResponse>() {
                    @Override
                    protected void onResponse(WBAccessInfoResponse result) {
                        // A respCode of 0 is success; any other code shows the error from
                        // respError and posts no event.
                        if (result.respCode == 0) {
                            // Carries the Weibo provider constant, both tokens, the uid and the
                            // profile fields from the response, so the login screens can complete
                            // sign-in.
                            EventBus.getDefault().post(new ThirdPartyLoginEvent(SessionsRequest.WEIBO,
                                    token.getToken(), token.getRefreshToken(), token.getUid(),
                                    result.screen_name, result.avatar_large));
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                        // Placed after both branches, so the activity closes whether or not the
                        // account reply succeeded.
                        finish();
                    }
                }).build().execute();
    }
}
