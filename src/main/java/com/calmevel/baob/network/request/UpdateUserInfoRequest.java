/*
 * Builds a PATCH request for the current user record, picking the hub host and hub user path when
 * MainApplication.isHub is set, else the regular host and user path.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class UpdateUserInfoRequest extends BaseRequest {

    public UpdateUserInfoRequest() {
        if (MainApplication.isHub) {
            this.url = NetworkConstants.getInstance().getHubHost() + "/hub/user";
        } else {
            this.url = NetworkConstants.getInstance().getHost() + "/user";
        }
        this.method = KoalaRequestType.PATCH;
    }
}
