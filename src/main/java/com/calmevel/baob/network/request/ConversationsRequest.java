package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class ConversationsRequest extends BaseRequest {

    public ConversationsRequest() {
        // One page of the user's conversations (page, per_page).
        super(NetworkConstants.getInstance().getHost() + "/conversations", KoalaRequestType.GET);
    }
}
