package com.calmevel.baob.network.response.model;

import java.io.Serializable;

/**
 * One private message; ts is seconds as text, attachment is null for text.
 */
public class ConversationMessage implements Serializable {
    public String id;
    public String text;
    public User sender;
    public String unique_id;
    public String channel;
    public String media_type;
    public MessageAttachment attachment;
    public String ts;
}
