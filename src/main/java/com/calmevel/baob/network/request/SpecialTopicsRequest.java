/*
 * Builds a GET request for the special_topics path on the NetworkConstants host and passes it to
 * BaseRequest.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class SpecialTopicsRequest extends BaseRequest {

    public SpecialTopicsRequest() {
        super(NetworkConstants.getInstance().getHost() + "/special_topics", KoalaRequestType.GET);
    }
}
