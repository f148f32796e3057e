// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served here): a Weibo OAuth 2 token, as
// the app reads it from an authorisation and keeps it between shares.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A Weibo access token with its user id, refresh token and expiry time (ms since the epoch).
 */
public class Oauth2AccessToken {

    private String token = "";
    private String uid = "";
    private String refreshToken = "";
    private long expiresTime;

    /**
     * Reads the OAuth 2 fields access_token, uid, refresh_token and expires_in (seconds from now)
     * of an authorisation result; null when there is no bundle.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.setToken(bundle.getString("access_token", ""));
        accessToken.setUid(bundle.getString("uid", ""));
        accessToken.setRefreshToken(bundle.getString("refresh_token", ""));
        String expiresIn = bundle.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            accessToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
        }
        return accessToken;
    }

    /** True when there is a token that has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
