package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class ChangeMobileRequest extends BaseRequest {
    public ChangeMobileRequest() {
        // Moves the account to phone_number, once a change_phone_number code was verified for it.
        super(NetworkConstants.getInstance().getHost() + "/user/phone_number", KoalaRequestType.PATCH);
    }
}
