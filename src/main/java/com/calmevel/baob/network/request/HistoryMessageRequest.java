package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class HistoryMessageRequest extends BaseRequest {

    public HistoryMessageRequest(String channel) {
        // Messages of one conversation older than the param before; SendPLRequest POSTs here.
        super(NetworkConstants.getInstance().getHost() + "/conversations/" + channel + "/messages", KoalaRequestType.GET);
    }
}
