package com.calmevel.baob.network.response.model;

/**
 * A share target: a drawable id and a title.
 */
public class ShareItem {
    public int icon;
    public String title;
}
