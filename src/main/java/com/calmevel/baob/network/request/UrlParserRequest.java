package com.calmevel.baob.network.request;

import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class UrlParserRequest extends BaseRequest {
    public UrlParserRequest() {
        // The debug flag picks the staging preview service. NetworkConstants hosts are not used
        // here.
        if (GlobalController.INSTANCE.getDEBUG()) {
            this.url = "https://url-meta-staging.example/api/v1/url_previews";
        } else {
            this.url = "https://url-meta.example/api/v1/url_previews";
        }
        this.method = KoalaRequestType.POST;
    }
}
