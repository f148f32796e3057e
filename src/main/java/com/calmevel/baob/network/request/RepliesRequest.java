/*
 * Builds a GET request listing a topic's replies; it shares the URL of PublishReplyRequest and
 * differs only in using GET.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class RepliesRequest extends BaseRequest {

    public RepliesRequest(String topicId) {
        super(NetworkConstants.getInstance().getHost() + "/topics/" + topicId + "/replies", KoalaRequestType.GET);
    }
}
