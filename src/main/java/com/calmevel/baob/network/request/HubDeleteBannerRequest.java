package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class HubDeleteBannerRequest extends BaseRequest {

    public HubDeleteBannerRequest(String bannerId) {
        // Deletes one banner; bannerId is the last path segment.
        super(NetworkConstants.getInstance().getHubHost() + "/hub/banners/" + bannerId, KoalaRequestType.DELETE);
    }
}
