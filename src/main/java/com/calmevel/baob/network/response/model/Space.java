package com.calmevel.baob.network.response.model;

import com.calmevel.baob.network.response.AvatarResponse;

import java.io.Serializable;

/**
 * A space. unRead is local state.
 */
public class Space implements Serializable {
    public String id;
    public String name;
    public String description;
    public AvatarResponse icon;
    public String identifier;
    public String created_ts;
    public String join_mode;
    public String users_count;
    public User webmaster;
    public SpaceQuestion question;
    public int unRead;

    /**
     * The question asked of those who ask to join.
     */
    public static class SpaceQuestion implements Serializable {
    }
}
