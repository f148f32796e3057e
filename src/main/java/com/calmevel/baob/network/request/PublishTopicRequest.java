/*
 * Builds a POST request to a board's topics path, inserting boardId between the boards and topics
 * segments of the URL.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class PublishTopicRequest extends BaseRequest {

    public PublishTopicRequest(String boardId) {
        super(NetworkConstants.getInstance().getHost() + "/boards/" + boardId + "/topics", KoalaRequestType.POST);
    }
}
