/*
 * Builds a DELETE request to the banned_users path; the user to unban is not part of the URL.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class UnBannedUserRequest extends BaseRequest {

    public UnBannedUserRequest() {
        super(NetworkConstants.getInstance().getHost() + "/banned_users", KoalaRequestType.DELETE);
    }
}
