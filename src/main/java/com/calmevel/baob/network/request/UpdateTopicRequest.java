/*
 * Builds a PATCH request to one topic's URL with topicId appended after topics; a null topicId
 * yields the segment null.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class UpdateTopicRequest extends BaseRequest {
    public UpdateTopicRequest(String topicId) {
        super(NetworkConstants.getInstance().getHost() + "/topics/" + topicId, KoalaRequestType.PATCH);
    }
}
