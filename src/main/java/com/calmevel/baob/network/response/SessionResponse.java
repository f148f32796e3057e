/*
 * Holds the session user's profile, login methods, token and last space, with non-null defaults
 * for strings, lists, avatar and token. It can report whether a mobile login exists and can build
 * a User.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.network.response.model.Token;
import com.calmevel.baob.network.response.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SessionResponse extends BaseResponse implements Serializable {
    public  String id="";
    public  String username="";
    public int level;
    public int score;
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
     * Matching is exact and case-sensitive, so an entry such as Mobile would not count.
     */
    public boolean isBindMobile(){
        return login_methods.contains("mobile");
    }

    /**
     * Builds a User from only id, avatar, username and badges; the avatar object is shared with
     * this response.
     */
    public User cloneUser(){
        User user=new User();
        user.id=id;
        user.avatar=avatar;
        user.username=username;
        user.badges=badges;
        return user;
    }


}
