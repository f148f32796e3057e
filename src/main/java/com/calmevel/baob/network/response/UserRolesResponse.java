/*
 * Lists a user's permissions as four global boolean flags and per-action string lists for topics
 * and replies. Every list starts empty, so it is non-null unless set to null.
 */
package com.calmevel.baob.network.response;

import java.util.ArrayList;
import java.util.List;

public class UserRolesResponse extends BaseResponse{
    public boolean access_admin;
    public boolean ban_user;
    public boolean destroy_all_replies;
    public boolean destroy_all_topics;
    /**
     * Each list holds strings for one action; this class does not interpret them.
     */
    public List<String> read_topic=new ArrayList<>();
    public List<String> move_topic=new ArrayList<>();
    public List<String> create_topic=new ArrayList<>();
    public List<String> update_topic=new ArrayList<>();
    public List<String> destroy_topic=new ArrayList<>();
    public List<String> read_reply=new ArrayList<>();
    public List<String> create_reply=new ArrayList<>();
    public List<String> update_reply=new ArrayList<>();
    public List<String> destroy_reply=new ArrayList<>();
    public List<String> update_own_topic=new ArrayList<>();
    public List<String> destroy_own_topic=new ArrayList<>();
    public List<String> update_own_reply=new ArrayList<>();
    public List<String> destroy_own_reply=new ArrayList<>();
    public List<String> close_topic=new ArrayList<>();
    public List<String> open_topic=new ArrayList<>();

}
