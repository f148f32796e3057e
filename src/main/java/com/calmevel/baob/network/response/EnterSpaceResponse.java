/*
 * Holds the profile, token, permissions and last space returned on entering a space, and can build
 * a SessionResponse from them. String and list fields default to empty values, and avatar and
 * access_token to new objects, so those fields are non-null unless set to null.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.network.response.model.Token;

import java.util.ArrayList;
import java.util.List;

public class EnterSpaceResponse extends BaseResponse {
    public  String id="";
    public  String username="";
    public int level;
    public String level_string="";
    public int topics_count;
    public int replies_count;
    public String bio="";
    public long ban_end_ts;
    public String country_code="";
    public String phone_number="";
    public List<String> login_methods=new ArrayList<>();
    public String push_id="";
    public int badges;
    public AvatarResponse avatar=new AvatarResponse();
    public Token access_token=new Token();
    public Space last_space;
    /**
     * Kept only here: getSession does not carry it over.
     */
    public UserRolesResponse permissions;
    public String oss_dir_name;


    /**
     * Copies the profile fields into a fresh SessionResponse; permissions and oss_dir_name are
     * left out, and score stays 0 because this class has none. Lists and objects are shared, not
     * duplicated.
     */
    public SessionResponse getSession(){
        SessionResponse sessionResponse=new SessionResponse();
        sessionResponse.id=id;
        sessionResponse.username=username;
        sessionResponse.level=level;
        sessionResponse.level_string=level_string;
        sessionResponse.topics_count=topics_count;
        sessionResponse.replies_count=replies_count;
        sessionResponse.bio=bio;
        sessionResponse.ban_end_ts=ban_end_ts;
        sessionResponse.country_code=country_code;
        sessionResponse.phone_number=phone_number;
        sessionResponse.login_methods=login_methods;
        sessionResponse.push_id=push_id;
        sessionResponse.avatar=avatar;
        sessionResponse.access_token=access_token;
        sessionResponse.last_space=last_space;
        sessionResponse.badges=badges;
        return sessionResponse;
    }
}
