/*
 * Reports server-side message arrivals. The no-argument form leaves message null, and IMController
 * posts it when a sync pass finishes.
 */
package com.calmevel.baob.ui.function.im;

import com.calmevel.baob.network.response.model.ConversationMessage;
import com.calmevel.baob.utils.eventbus.IEvent;

/*服务器消息返回事件*/
public class IMServerEvent implements IEvent {
    public ConversationMessage message;

    public IMServerEvent() {
    }

    public IMServerEvent(ConversationMessage message) {
        this.message = message;
    }

}
