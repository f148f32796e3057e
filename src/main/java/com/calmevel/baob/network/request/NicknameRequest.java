/*
 * Builds a GET with no params of its own. Its host and /hub prefix follow MainApplication.isHub at
 * construction time, so a later change to that flag does not affect a built request.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class NicknameRequest extends BaseRequest {

    public NicknameRequest() {
        // Checks the param username; works without a session, as registration needs it.
        if (MainApplication.isHub) {
            this.url = NetworkConstants.getInstance().getHubHost() + "/hub/validates/username";
        } else {
            this.url = NetworkConstants.getInstance().getHost() + "/validates/username";
        }
        // Method must be set by hand, because the no-arg BaseRequest constructor leaves it null.
        this.method = KoalaRequestType.GET;
    }
}
