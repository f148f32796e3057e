/*
 * Builds a POST login request whose URL depends on the login type and MainApplication.isHub, then
 * attaches four device parameters; it mirrors RegistrationsRequest with login paths in place of
 * register paths.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;
import com.calmevel.baob.utils.SystemUtils;

public class SessionsRequest extends BaseRequest {

    /**
     * Type codes for the constructor; a value outside 0 to 2 matches no case, so no URL is
     * assigned here.
     */
    public static final int MOBILE = 0;
    public static final int WECHAT = 1;
    public static final int WEIBO = 2;

    public int type;

    public SessionsRequest(int type) {
        this.method = KoalaRequestType.POST;
        this.type = type;
        switch (type) {
            case MOBILE:
                // In hub mode every type uses the same hub login path; e.g. WEIBO without hub
                // gives host + /login/weibo.
                if (MainApplication.isHub) {
                    this.url = NetworkConstants.getInstance().getHubHost() + "/hub/login";
                } else {
                    this.url = NetworkConstants.getInstance().getHost() + "/login";
                }
                break;
            case WECHAT:
                if (MainApplication.isHub) {
                    this.url = NetworkConstants.getInstance().getHubHost() + "/hub/login";
                } else {
                    this.url = NetworkConstants.getInstance().getHost() + "/login/wechat";
                }
                break;
            case WEIBO:
                if (MainApplication.isHub) {
                    this.url = NetworkConstants.getInstance().getHubHost() + "/hub/login";
                } else {
                    this.url = NetworkConstants.getInstance().getHost() + "/login/weibo";
                }
                break;
        }

        // Device fields are added after the URL is chosen and for each type alike.
        addParams("device_id", SystemUtils.getDeviceId());
        addParams("device_name", SystemUtils.getDeviceName());
        addParams("device_system", SystemUtils.getDeviceSystem());
        addParams("app_version", SystemUtils.getAppVersion());
    }
}
