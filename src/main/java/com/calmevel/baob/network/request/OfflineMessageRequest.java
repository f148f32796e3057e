/*
 * Builds a GET request for the messages path; the host is read at construction, so later host
 * changes leave this URL unchanged.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class OfflineMessageRequest extends BaseRequest {

    public OfflineMessageRequest() {
        super(NetworkConstants.getInstance().getHost() + "/messages", KoalaRequestType.GET);
    }
}
