/*
 * Builds a GET request for topic search on the NetworkConstants host; this class adds no query
 * parameters itself.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class SearchTopicRequest extends BaseRequest {
    public SearchTopicRequest() {
        super(NetworkConstants.getInstance().getHost() + "/search/topics", KoalaRequestType.GET);
    }
}
