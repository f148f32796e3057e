package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class DeleteRepliesRequest extends BaseRequest {

    public DeleteRepliesRequest(String replyId) {
        // DELETE on the url that ParentReplyRequest reads with GET.
        super(NetworkConstants.getInstance().getHost() + "/replies/" + replyId, KoalaRequestType.DELETE);
    }
}
