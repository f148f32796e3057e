package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class DeleteNotificationRequest extends BaseRequest {

    public DeleteNotificationRequest(String id) {
        // Deletes one notification; id is the last path segment.
        super(NetworkConstants.getInstance().getHost() + "/notifications/" + id, KoalaRequestType.DELETE);
    }
}
