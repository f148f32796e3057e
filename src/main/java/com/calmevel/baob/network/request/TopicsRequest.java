/*
 * Builds a GET request for the topics collection on the NetworkConstants host, taking no path
 * arguments.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class TopicsRequest extends BaseRequest {

    public TopicsRequest() {
        super(NetworkConstants.getInstance().getHost() + "/topics", KoalaRequestType.GET);
    }
}
