package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class DeleteTopicRequest extends BaseRequest {

    public DeleteTopicRequest(String topicId) {
        // DELETE on the url that TopicDetailRequest reads with GET.
        super(NetworkConstants.getInstance().getHost() + "/topics/" + topicId, KoalaRequestType.DELETE);
    }
}
