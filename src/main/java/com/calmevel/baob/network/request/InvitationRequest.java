package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class InvitationRequest extends BaseRequest {

    public InvitationRequest() {
        // Whether registration needs an invitation code; works without a session.
        super(NetworkConstants.getInstance().getHost() + "/invitation_codes/setting", KoalaRequestType.GET);
    }
}
