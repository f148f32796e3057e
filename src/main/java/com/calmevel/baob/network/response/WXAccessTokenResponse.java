/*
 * Holds token, expiry, id, scope and error code and message fields, all stored as strings.
 */
package com.calmevel.baob.network.response;

public class WXAccessTokenResponse  extends BaseResponse{
    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
    public String errcode;
    public String errmsg;

}
