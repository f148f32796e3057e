/*
 * Builds a GET request for a user's replies, e.g. userId 9 gives host + /users/9/replies.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class UserRepliesRequest extends BaseRequest {

    public UserRepliesRequest(String userId) {
        super(NetworkConstants.getInstance().getHost() + "/users/" + userId + "/replies", KoalaRequestType.GET);
    }
}
