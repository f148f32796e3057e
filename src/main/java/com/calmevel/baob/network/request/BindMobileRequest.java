package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class BindMobileRequest extends BaseRequest {

    public BindMobileRequest() {
        // Binds phone_number and password to the account; undone by UnBindMobileRequest.
        super(NetworkConstants.getInstance().getHost() + "/user/bind_mobile", KoalaRequestType.POST);
    }
}
