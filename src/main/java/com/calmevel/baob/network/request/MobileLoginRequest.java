/*
 * Builds a POST login whose host and path follow MainApplication.isHub as read at construction,
 * and pre-fills four device params from SystemUtils. No credential params are set here.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;
import com.calmevel.baob.utils.SystemUtils;

public class MobileLoginRequest extends BaseRequest {

    public MobileLoginRequest() {
        // Phone and password login, the same call as SessionsRequest(MOBILE).
        if (MainApplication.isHub) {
            this.url = NetworkConstants.getInstance().getHubHost() + "/hub/login";
        } else {
            this.url = NetworkConstants.getInstance().getHost() + "/login";
        }
        // The no-arg BaseRequest constructor leaves method null, so it is set by hand.
        this.method = KoalaRequestType.POST;
        // Params are kept in a LinkedHashMap, so these four stay ahead of any params added later.
        addParams("device_id", SystemUtils.getDeviceId());
        addParams("device_name", SystemUtils.getDeviceName());
        addParams("device_system", SystemUtils.getDeviceSystem());
        addParams("app_version", SystemUtils.getAppVersion());
    }
}
