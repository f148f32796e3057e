/*
 * Event posted by TopicOperation.deleteTopic with the deleted topic's id, before the activity
 * finishes.
 */
package com.calmevel.baob.ui.function.topicoperation;

import com.calmevel.baob.utils.eventbus.IEvent;

public class TopicDeleteEvent implements IEvent {
    public String topicId;

    public TopicDeleteEvent(String topicId) {
        this.topicId=topicId;
    }
}
