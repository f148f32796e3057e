/*
 * Holds an id, a screen name and a large avatar URL.
 */
package com.calmevel.baob.network.response;

public class WBAccessInfoResponse extends BaseResponse {
    public String id;
    public String screen_name; //昵称
    public String avatar_large; //大头像
}
