/*
 * Builds a GET request for the notifications path, joining the NetworkConstants host and path
 * before passing both to BaseRequest.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class NotificationRequest extends BaseRequest {

    public NotificationRequest() {
        super(NetworkConstants.getInstance().getHost() + "/notifications", KoalaRequestType.GET);
    }
}
