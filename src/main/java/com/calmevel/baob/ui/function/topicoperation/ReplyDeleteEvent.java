/*
 * Event posted by TopicOperation.deleteReply with the id of the reply the server deleted.
 */
package com.calmevel.baob.ui.function.topicoperation;

import com.calmevel.baob.utils.eventbus.IEvent;

public class ReplyDeleteEvent implements IEvent {
    public String replyId;

    public ReplyDeleteEvent(String replyId){
        this.replyId=replyId;
    }
}
