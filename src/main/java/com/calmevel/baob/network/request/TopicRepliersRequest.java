/*
 * Builds a GET request for the repliers of a topic, e.g. topicId 5 gives host +
 * /topics/5/repliers.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class TopicRepliersRequest extends BaseRequest {
    public TopicRepliersRequest(String topicId) {
        super(NetworkConstants.getInstance().getHost() + "/topics/" + topicId + "/repliers", KoalaRequestType.GET);
    }
}
