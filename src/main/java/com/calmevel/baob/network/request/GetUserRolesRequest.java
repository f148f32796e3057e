/*
 * Builds a GET on the regular host with no params, and with no switch on MainApplication.isHub.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class GetUserRolesRequest extends BaseRequest {

    public GetUserRolesRequest() {
        // The current user's rights in this space.
        super(NetworkConstants.getInstance().getHost() + "/user/permissions", KoalaRequestType.GET);
    }
}
