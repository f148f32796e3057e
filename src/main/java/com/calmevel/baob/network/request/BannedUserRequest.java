package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class BannedUserRequest extends BaseRequest {

    public BannedUserRequest() {
        // Bans a user; UnBannedUserRequest DELETEs the same path. user_id and end_time are params.
        super(NetworkConstants.getInstance().getHost() + "/banned_users", KoalaRequestType.POST);
    }
}
