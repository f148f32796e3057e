package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class HubAddBannerRequest extends BaseRequest {

    public HubAddBannerRequest() {
        // Creates a banner on the list path of HubGetBannerRequest.
        super(NetworkConstants.getInstance().getHubHost() + "/hub/banners", KoalaRequestType.POST);
    }
}
