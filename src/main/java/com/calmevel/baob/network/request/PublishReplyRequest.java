/*
 * Builds a POST request under a topic's replies path, e.g. topicId 42 gives host +
 * /topics/42/replies, sent through BaseRequest.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class PublishReplyRequest extends BaseRequest {

    public PublishReplyRequest(String topicId) {
        super(NetworkConstants.getInstance().getHost() + "/topics/" + topicId + "/replies", KoalaRequestType.POST);
    }
}
