package com.calmevel.baob.network.response.model;

/**
 * A settings-style row: title, gravity of the title, optional right text. position is written by
 * the view type. The boolean of the second constructor is not used by the list.
 */
public class UserListItem {
    public String title;
    public int gravity;
    public String rightInfo;
    public int position;

    public UserListItem(String title, int gravity, String rightInfo) {
        this.title = title;
        this.gravity = gravity;
        this.rightInfo = rightInfo;
    }

    public UserListItem(String title, int gravity, boolean showArrow, String rightInfo) {
        this(title, gravity, rightInfo);
    }
}
