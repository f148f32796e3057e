/*
 * Builds a GET request for one topic; UpdateTopicRequest targets the same topics/topicId URL but
 * with PATCH.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class TopicDetailRequest extends BaseRequest {

    public TopicDetailRequest(String topicId) {
        super(NetworkConstants.getInstance().getHost() + "/topics/" + topicId, KoalaRequestType.GET);
    }
}
