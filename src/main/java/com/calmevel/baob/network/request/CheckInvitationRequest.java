package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class CheckInvitationRequest extends BaseRequest {

    public CheckInvitationRequest() {
        // Checks the invitation code given as the param code.
        super(NetworkConstants.getInstance().getHost() + "/invitation_codes/check", KoalaRequestType.GET);
    }
}
