/*
 * Builds a PATCH request for resetting a password, choosing the hub or regular host and path by
 * MainApplication.isHub.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class ResetPwdRequest extends BaseRequest {

    public ResetPwdRequest() {
        if (MainApplication.isHub) {
            this.url = NetworkConstants.getInstance().getHubHost() + "/hub/user/reset_password";
        } else {
            this.url = NetworkConstants.getInstance().getHost() + "/user/reset_password";
        }
        this.method = KoalaRequestType.PATCH;
        // Each reset carries country_code 86 as a fixed parameter, whichever host was chosen
        // above.
        addParams("country_code", "86");
    }
}
