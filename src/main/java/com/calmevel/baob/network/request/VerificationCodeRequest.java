/*
 * Builds a POST request that either asks for a code or checks one, choosing the path by type and
 * the host by MainApplication.isHub.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class VerificationCodeRequest extends BaseRequest {

    /**
     * Only these two values select a URL; any other type reaches no case and the constructor
     * assigns none.
     */
    public static final int GET_CODE = 0;
    public static final int VERIFY_CODE = 1;

    public VerificationCodeRequest(int type) {
        this.method = KoalaRequestType.POST;
        switch (type) {
            case GET_CODE:
                if (MainApplication.isHub) {
                    this.url = NetworkConstants.getInstance().getHubHost() + "/hub/verification_codes";
                } else {
                    this.url = NetworkConstants.getInstance().getHost() + "/verification_codes";
                }
                break;
            case VERIFY_CODE:
                if (MainApplication.isHub) {
                    this.url = NetworkConstants.getInstance().getHubHost() + "/hub/verification_codes/verify";
                } else {
                    this.url = NetworkConstants.getInstance().getHost() + "/verification_codes/verify";
                }
                break;
        }

        // country_code 86 is added after the switch, so it goes with both types and both hosts.
        addParams("country_code", "86");
    }
}
