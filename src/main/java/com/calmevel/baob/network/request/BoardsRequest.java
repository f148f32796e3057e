package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class BoardsRequest extends BaseRequest {

    public BoardsRequest() {
        // One page of the space's boards (page, per_page).
        super(NetworkConstants.getInstance().getHost() + "/boards", KoalaRequestType.GET);
    }
}
