/*
 * Event for an outgoing message, built from either the message or a unique id; the field not given
 * stays null.
 */
package com.calmevel.baob.ui.function.im;

import com.calmevel.baob.network.response.model.ConversationMessage;
import com.calmevel.baob.utils.eventbus.IEvent;

public class MessageOutEvent implements IEvent {
    public ConversationMessage message;
    public String uniqueId;

    public MessageOutEvent(ConversationMessage message) {
        this.message = message;
    }

    public MessageOutEvent(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
