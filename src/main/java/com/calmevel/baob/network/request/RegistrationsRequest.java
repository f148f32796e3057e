/*
 * Builds a POST registration request whose URL depends on the sign-up type and the
 * MainApplication.isHub flag, then adds the same four device parameters whatever the type. The
 * type is also kept in a public field for callers to read.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;
import com.calmevel.baob.utils.SystemUtils;

import java.io.Serializable;

public class RegistrationsRequest extends BaseRequest implements Serializable {

    /**
     * Type codes accepted by the constructor; any other value matches no case in the switch, so
     * this constructor assigns no URL.
     */
    public static final int MOBILE = 0;
    public static final int WECHAT = 1;
    public static final int WEIBO = 2;

    public int type;

    public RegistrationsRequest(int type) {
        this.method = KoalaRequestType.POST;
        this.type = type;
        switch (type) {
            case MOBILE:
                // With isHub set, all three types share the one hub register path; e.g. WECHAT
                // without hub gives host + /register/wechat.
                if (MainApplication.isHub) {
                    this.url = NetworkConstants.getInstance().getHubHost() + "/hub/register";
                } else {
                    this.url = NetworkConstants.getInstance().getHost() + "/register";
                }
                break;
            case WECHAT:
                if (MainApplication.isHub) {
                    this.url = NetworkConstants.getInstance().getHubHost() + "/hub/register";
                } else {
                    this.url = NetworkConstants.getInstance().getHost() + "/register/wechat";
                }
                break;
            case WEIBO:
                if (MainApplication.isHub) {
                    this.url = NetworkConstants.getInstance().getHubHost() + "/hub/register";
                } else {
                    this.url = NetworkConstants.getInstance().getHost() + "/register/weibo";
                }
                break;
        }

        // Device fields are added after the switch, so they are sent for every type and either
        // host.
        addParams("device_id", SystemUtils.getDeviceId());
        addParams("device_name", SystemUtils.getDeviceName());
        addParams("device_system", SystemUtils.getDeviceSystem());
        addParams("app_version", SystemUtils.getAppVersion());
    }
}
