package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class HubGetBannerRequest extends BaseRequest {

    public HubGetBannerRequest() {
        // One page of the space's banners (page, per_page, status, banner_type).
        super(NetworkConstants.getInstance().getHubHost() + "/hub/banners", KoalaRequestType.GET);
    }
}
