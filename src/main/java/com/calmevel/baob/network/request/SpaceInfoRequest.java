/*
 * Builds a GET request for the space path, using the host NetworkConstants supplies when the
 * object is made.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class SpaceInfoRequest extends BaseRequest {

    public SpaceInfoRequest() {
        super(NetworkConstants.getInstance().getHost() + "/space", KoalaRequestType.GET);
    }
}
