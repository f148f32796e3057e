/*
 * Serializable special topic record: an id, a name and an image.
 */
package com.calmevel.baob.network.response.model;

import com.calmevel.baob.network.response.AvatarResponse;

import java.io.Serializable;

public class SpecialTopic implements Serializable {
    public String id;
    public String name;
    public AvatarResponse image;
}
