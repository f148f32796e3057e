/*
 * Builds a GET request for one reply, appending replyId as given to the replies path, so a null
 * replyId yields the segment null.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class ParentReplyRequest extends BaseRequest {
    public ParentReplyRequest(String replyId) {
        super(NetworkConstants.getInstance().getHost() + "/replies/" + replyId, KoalaRequestType.GET);
    }
}
