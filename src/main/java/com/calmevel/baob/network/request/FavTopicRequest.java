package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class FavTopicRequest extends BaseRequest {

    public FavTopicRequest() {
        // Lists the starred topics; StarredTopicRequest POSTs to the same path.
        super(NetworkConstants.getInstance().getHost() + "/user/favorited_topics", KoalaRequestType.GET);
    }
}
