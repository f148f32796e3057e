/*
 * Bus event that hands one topic detail response to subscribers through a public field set by its
 * constructor.
 */
package com.calmevel.baob.ui.function.publishtopic;

import com.calmevel.baob.network.response.TopicDetailResponse;
import com.calmevel.baob.utils.eventbus.IEvent;

public class PublishTopicSuccessEvent implements IEvent{
  public TopicDetailResponse response;

    public PublishTopicSuccessEvent(TopicDetailResponse response) {
        this.response = response;
    }
}
