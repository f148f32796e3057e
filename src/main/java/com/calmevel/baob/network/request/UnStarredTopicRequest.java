/*
 * Builds a DELETE request to favorited_topics, the same URL StarredTopicRequest posts to, so only
 * the method tells them apart.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class UnStarredTopicRequest extends BaseRequest {

    public UnStarredTopicRequest() {
        super(NetworkConstants.getInstance().getHost() + "/user/favorited_topics", KoalaRequestType.DELETE);
    }
}
