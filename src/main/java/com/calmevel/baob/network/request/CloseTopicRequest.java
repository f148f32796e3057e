package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class CloseTopicRequest extends BaseRequest {

    public CloseTopicRequest() {
        // Closing POSTs the path that ReopenTopicRequest DELETEs; topic_id is a param.
        super(NetworkConstants.getInstance().getHost() + "/closed_topics", KoalaRequestType.POST);
    }
}
