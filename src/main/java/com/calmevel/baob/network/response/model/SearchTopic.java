package com.calmevel.baob.network.response.model;

import java.io.Serializable;

/**
 * A topic found by search; title and body may hold <em> marks.
 */
public class SearchTopic implements Serializable {
    public String id;
    public String title;
    public String body;
    public String replies_count;
    public String views_count;
    public String ts;
    public User user;
    public Board board;
}
