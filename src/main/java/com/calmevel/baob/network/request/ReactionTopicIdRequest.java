/*
 * Builds a POST request to a topic's reactions path; unlike ReactionDelTopicIdRequest, the
 * reaction type is not part of the URL.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class ReactionTopicIdRequest extends BaseRequest {

    public ReactionTopicIdRequest(String topicId) {
        super(NetworkConstants.getInstance().getHost() + "/topics/" + topicId + "/reactions", KoalaRequestType.POST);
    }
}
