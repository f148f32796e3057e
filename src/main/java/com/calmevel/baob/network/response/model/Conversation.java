/*
 * getTop_message returns the public top_message field itself, so reading it either way gives the
 * same value.
 */
package com.calmevel.baob.network.response.model;

import java.io.Serializable;

/**
 * A private conversation with its latest message.
 */
public class Conversation implements Serializable {
    public String channel;
    public User partner;
    public ConversationMessage top_message;
    public int unread_count;

    public ConversationMessage getTop_message() {
        return top_message;
    }
}
