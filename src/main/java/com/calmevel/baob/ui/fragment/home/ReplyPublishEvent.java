package com.calmevel.baob.ui.fragment.home;

import com.calmevel.baob.network.response.model.Replies;
import com.calmevel.baob.utils.eventbus.IEvent;

/**
 * Posted after a child reply is published in a reply thread; its parent_id names the reply it
 * answers.
 */
public class ReplyPublishEvent implements IEvent {
    public Replies reply;

    public ReplyPublishEvent(Replies reply) {
        this.reply = reply;
    }
}
