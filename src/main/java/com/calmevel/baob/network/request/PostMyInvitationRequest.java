/*
 * Builds a POST request to the user invitation_codes path on the NetworkConstants host, read once
 * when the object is constructed.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class PostMyInvitationRequest extends BaseRequest {

    public PostMyInvitationRequest() {
        super(NetworkConstants.getInstance().getHost() + "/user/invitation_codes", KoalaRequestType.POST);
    }
}
