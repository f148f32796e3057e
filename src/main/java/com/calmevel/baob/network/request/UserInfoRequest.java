/*
 * Builds a GET request for one user, appending userId to the users path of the NetworkConstants
 * host.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class UserInfoRequest extends BaseRequest {

    public UserInfoRequest(String userId) {
        super(NetworkConstants.getInstance().getHost() + "/users/" + userId, KoalaRequestType.GET);
    }
}
