package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class HubUpdateBannerRequest extends BaseRequest {

    public HubUpdateBannerRequest(String bannerId) {
        // Updates one banner; bannerId is the last path segment.
        super(NetworkConstants.getInstance().getHubHost() + "/hub/banners/" + bannerId, KoalaRequestType.PATCH);
    }
}
