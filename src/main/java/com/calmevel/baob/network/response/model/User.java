package com.calmevel.baob.network.response.model;

import com.calmevel.baob.network.response.AvatarResponse;

import java.io.Serializable;

/**
 * A user as other objects embed it. Search results carry avatar_url instead of avatar.
 */
public class User implements Serializable {
    public String id;
    public String username;
    public AvatarResponse avatar;
    public String avatar_url;
    public int badges;
}
