package com.calmevel.baob.network.request;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class GetUserInfoRequest extends BaseRequest {

    public GetUserInfoRequest() {
        // GET on the url that UpdateUserInfoRequest PATCHes, with the same hub switch.
        if (MainApplication.isHub) {
            this.url = NetworkConstants.getInstance().getHubHost() + "/hub/user";
        } else {
            this.url = NetworkConstants.getInstance().getHost() + "/user";
        }
        this.method = KoalaRequestType.GET;
    }
}
