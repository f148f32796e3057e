/*
 * Wraps a TopicDetailResponse in an IEvent so it can be posted on the app's EventBus.
 */
package com.calmevel.baob.ui.function.publishtopic;

import com.calmevel.baob.network.response.TopicDetailResponse;
import com.calmevel.baob.utils.eventbus.IEvent;

public class TopicUpdateEvent implements IEvent {

    public TopicDetailResponse response;

    public TopicUpdateEvent(TopicDetailResponse response) {
        this.response = response;
    }
}
