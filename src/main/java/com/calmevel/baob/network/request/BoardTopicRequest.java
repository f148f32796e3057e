package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class BoardTopicRequest extends BaseRequest {

    public BoardTopicRequest(String boardId) {
        // One page of a board's topics, newest first (after = last topic id, size).
        super(NetworkConstants.getInstance().getHost() + "/boards/" + boardId + "/topics", KoalaRequestType.GET);
    }
}
