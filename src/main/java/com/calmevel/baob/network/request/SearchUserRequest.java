/*
 * Builds a GET request for user search, a sibling of SearchTopicRequest that differs only in its
 * path.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class SearchUserRequest extends BaseRequest {
    public SearchUserRequest() {
        super(NetworkConstants.getInstance().getHost() + "/search/users", KoalaRequestType.GET);
    }
}
