package com.calmevel.baob.network.response.model;

import com.calmevel.baob.network.response.AvatarResponse;

import java.io.Serializable;
import java.util.List;

/**
 * A board. select is local state of the board picker. Two boards are equal when they have the
 * same non-null id.
 */
public class Board implements Serializable {
    public String id;
    public String name;
    public String description;
    public AvatarResponse image;
    public List<User> moderators;
    public int topics_count;
    public int today_topics_count;
    public int replies_count;
    /**
     * 1-based slot in the space's board list.
     */
    public int position;
    public int today_unread;
    public boolean select;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Board && id != null && id.equals(((Board) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
