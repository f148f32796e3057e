/*
 * Builds a GET request for the child_replies of one reply, so replyId selects the parent whose
 * children are listed.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class ReviewReplyRequest extends BaseRequest {

    public ReviewReplyRequest(String replyId) {
        super(NetworkConstants.getInstance().getHost() + "/replies/" + replyId + "/child_replies", KoalaRequestType.GET);
    }
}
