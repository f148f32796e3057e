/*
 * Builds a DELETE request to the closed_topics path; which topic is reopened is not carried in the
 * URL itself.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class ReopenTopicRequest extends BaseRequest {

    public ReopenTopicRequest() {
        super(NetworkConstants.getInstance().getHost() + "/closed_topics", KoalaRequestType.DELETE);
    }
}
