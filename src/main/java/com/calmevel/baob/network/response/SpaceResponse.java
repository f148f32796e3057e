/*
 * Describes one space with its question, webmaster and user count, and converts it into a Space
 * model.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.network.response.model.User;

public class SpaceResponse extends BaseResponse {
    public String id;
    public String name;
    public String description;
    public AvatarResponse icon;
    public String identifier;
    public String created_ts;
    public String join_mode;
    public Space.SpaceQuestion question;
    public User webmaster;
    public String users_count;

    /**
     * Copies all ten fields into a new Space and sets unRead to 0. Icon, question and webmaster
     * are shared objects.
     */
    @Override
    public Space clone(){
        Space space=new Space();
        space.id=id;
        space.name=name;
        space.icon=icon;
        space.description=description;
        space.identifier=identifier;
        space.created_ts=created_ts;
        space.webmaster=webmaster;
        space.question=question;
        space.join_mode=join_mode;
        space.users_count=users_count;
        space.unRead=0;
        return space;
    }
}
