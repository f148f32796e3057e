/*
 * Carries a message that downloadMedia received with fromFaye set; it is posted only for those
 * messages.
 */
package com.calmevel.baob.ui.function.im;

import com.calmevel.baob.network.response.model.ConversationMessage;
import com.calmevel.baob.utils.eventbus.IEvent;

public class IMFayeEvent implements IEvent {
    public ConversationMessage message;

    public IMFayeEvent(ConversationMessage message) {
        this.message = message;
    }
}
