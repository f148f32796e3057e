package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class GetMyInvitationRequest extends BaseRequest {

    public GetMyInvitationRequest() {
        // Lists the own invitation codes; PostMyInvitationRequest POSTs to the same path.
        super(NetworkConstants.getInstance().getHost() + "/user/invitation_codes", KoalaRequestType.GET);
    }
}
