package com.calmevel.baob.network.response.model;

import com.calmevel.baob.network.response.PublishReplyResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A reply or a child reply; replies holds its child replies and is never null on a new object.
 */
public class Replies implements Serializable {
    public String id;
    public String body;
    public String ts;
    public String floor_no;
    public String parent_id;
    public boolean deleted;
    public User user;
    public Topic topic;
    public ReplyAttachment attachment;
    public List<Replies> replies = new ArrayList<>();
    public int replies_count;
    public Class typeClass;

    /**
     * Maps child_reply or parent_reply to its marker class; any other value leaves typeClass as
     * it is.
     */
    public void setTypeClass(String type) {
        if ("child_reply".equals(type)) {
            typeClass = ChildReply.class;
        } else if ("parent_reply".equals(type)) {
            typeClass = ParentReply.class;
        }
    }

    /**
     * Empty marker types, used only as values of typeClass.
     */
    public abstract static class ChildReply {}
    public abstract static class ParentReply {}

    /**
     * Copies a published reply and tags it with type. The objects inside are shared.
     */
    public static Replies clone(PublishReplyResponse response, String type) {
        Replies reply = new Replies();
        reply.id = response.id;
        reply.body = response.body;
        reply.ts = response.ts;
        reply.floor_no = response.floor_no;
        reply.parent_id = response.parent_id;
        reply.replies_count = response.replies_count;
        if (response.replies != null) {
            reply.replies = response.replies;
        }
        reply.user = response.user;
        reply.topic = response.topic;
        reply.attachment = response.attachment;
        reply.setTypeClass(type);
        return reply;
    }
}
