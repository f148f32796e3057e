/*
 * Describes a message as returned after sending, and converts it into a ConversationMessage.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.ConversationMessage;
import com.calmevel.baob.network.response.model.MessageAttachment;
import com.calmevel.baob.network.response.model.User;

public class SendPLResponse extends BaseResponse {
    public String id;
    public String text;
    public User sender;
    public String unique_id;
    public String channel;
    public String media_type;
    public MessageAttachment attachment;
    public String ts;


    /**
     * Copies all eight fields into a new ConversationMessage. The sender and attachment objects
     * are shared rather than duplicated, so changes made through one object show in the other.
     */
    public ConversationMessage cloneMessage(){
        ConversationMessage conversationMessage=new ConversationMessage();
        conversationMessage.id=id;
        conversationMessage.text=text;
        conversationMessage.sender=sender;
        conversationMessage.unique_id=unique_id;
        conversationMessage.channel=channel;
        conversationMessage.media_type=media_type;
        conversationMessage.attachment=attachment;
        conversationMessage.ts=ts;
        return conversationMessage;
    }
}
