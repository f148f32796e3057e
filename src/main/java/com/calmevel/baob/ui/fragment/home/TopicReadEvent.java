/*
 * Carries one Topic through the event bus as an IEvent, to subscribers of that type.
 */
package com.calmevel.baob.ui.fragment.home;

import com.calmevel.baob.network.response.model.Topic;
import com.calmevel.baob.utils.eventbus.IEvent;

//话题已读事件
public class TopicReadEvent implements IEvent {

    public Topic topic;

    public TopicReadEvent(Topic topic) {
        this.topic = topic;
    }
}
