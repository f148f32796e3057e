package com.calmevel.baob.network.response.model;

import java.io.Serializable;

/**
 * A topic in a list. The counts are numbers as text; ts is seconds as text.
 */
public class Topic implements Serializable {
    public String id;
    public String title;
    public String excerpt;
    public String attachment_url;
    public String attachment_type;
    public String replies_count;
    public String views_count;
    public String ts;
    public User user;
    public Board board;
    public String board_id;
    public boolean deleted;
}
