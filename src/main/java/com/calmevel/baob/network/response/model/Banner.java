/*
 * Serializable holder for one banner. Its image and jumpable fields are not transient, so their
 * types must also be Serializable.
 */
package com.calmevel.baob.network.response.model;

import com.calmevel.baob.network.response.AvatarResponse;

import java.io.Serializable;

public class Banner implements Serializable {
    public String id;
    public String banner_type;
    public String title;
    public String subtitle;
    public AvatarResponse image;
    public Jumpable jumpable;
    public boolean ad;
    public int position;
}
