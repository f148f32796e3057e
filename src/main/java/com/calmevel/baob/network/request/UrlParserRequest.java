package com.calmevel.baob.network.request;

import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class UrlParserRequest extends BaseRequest {
    public UrlParserRequest() {
        // The preview service is on the app's host; the debug flag picks its staging path.
        if (GlobalController.INSTANCE.getDEBUG()) {
            this.url = NetworkConstants.getInstance().getHost() + "/staging/api/v1/url_previews";
        } else {
            this.url = NetworkConstants.getInstance().getHost() + "/api/v1/url_previews";
        }
        this.method = KoalaRequestType.POST;
    }
}
