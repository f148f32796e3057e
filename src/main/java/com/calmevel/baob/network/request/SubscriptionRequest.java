/*
 * Builds a GET request for the subscriptions path on the NetworkConstants host, adding no
 * parameters of its own.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class SubscriptionRequest extends BaseRequest {

    public SubscriptionRequest() {
        super(NetworkConstants.getInstance().getHost() + "/subscriptions", KoalaRequestType.GET);
    }
}
