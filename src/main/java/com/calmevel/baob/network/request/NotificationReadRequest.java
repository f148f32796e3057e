/*
 * Builds a POST request to the notification_reads path on the NetworkConstants host, handing the
 * URL and method to BaseRequest.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class NotificationReadRequest extends BaseRequest {

    public NotificationReadRequest() {
        super(NetworkConstants.getInstance().getHost() + "/notification_reads", KoalaRequestType.POST);
    }
}
