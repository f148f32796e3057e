package com.calmevel.baob.network.request;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class AvatarRequest extends BaseRequest {

    public AvatarRequest() {
        // Uploads the own avatar, as a multipart part or as avatar[file] and avatar[filename].
        if (MainApplication.isHub) {
            this.url = NetworkConstants.getInstance().getHubHost() + "/hub/user/avatar";
        } else {
            this.url = NetworkConstants.getInstance().getHost() + "/user/avatar";
        }
        this.method = KoalaRequestType.POST;
    }
}
