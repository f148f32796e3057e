package com.calmevel.baob.network.response.model;

import java.io.Serializable;

/**
 * One notification; kind says which parts of content are set.
 */
public class Notification implements Serializable {
    public String id;
    public String kind;
    public String ts;
    public User notifier;
    public Content content;

    /**
     * What the notification is about. end_ts is the end of a ban in seconds.
     */
    public static class Content implements Serializable {
        public Topic topic;
        public Replies reply;
        public Replies parent_reply;
        public Replies child_reply;
        public Board board;
        public double end_ts;
        public String reaction;
    }
}
