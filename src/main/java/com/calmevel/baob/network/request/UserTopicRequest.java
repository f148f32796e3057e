/*
 * Builds a GET request for a user's topics, using the same users/userId base as UserRepliesRequest
 * with topics at the end.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class UserTopicRequest extends BaseRequest {

    public UserTopicRequest(String userId) {
        super(NetworkConstants.getInstance().getHost() + "/users/" + userId + "/topics", KoalaRequestType.GET);
    }
}
