/*
 * Builds a POST request to a conversation's messages path, with the channel argument used as the
 * conversation segment of the URL.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class SendPLRequest extends BaseRequest {

    public SendPLRequest(String channel) {
        super(NetworkConstants.getInstance().getHost() + "/conversations/" + channel + "/messages", KoalaRequestType.POST);
    }
}
