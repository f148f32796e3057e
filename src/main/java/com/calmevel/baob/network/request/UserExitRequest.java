/*
 * Builds a DELETE request to the logout path on the NetworkConstants host, with no parameters
 * added here.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class UserExitRequest extends BaseRequest {

    public UserExitRequest() {
        super(NetworkConstants.getInstance().getHost() + "/logout", KoalaRequestType.DELETE);
    }
}
