/*
 * Builds a POST request to favorited_topics; UnStarredTopicRequest uses the same URL with DELETE
 * instead.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class StarredTopicRequest extends BaseRequest {

    public StarredTopicRequest() {
        super(NetworkConstants.getInstance().getHost() + "/user/favorited_topics", KoalaRequestType.POST);
    }
}
