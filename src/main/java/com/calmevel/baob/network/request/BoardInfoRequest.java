package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class BoardInfoRequest extends BaseRequest {

    public BoardInfoRequest(String boardId) {
        // One board with its counts and moderators (BoardInfoResponse).
        super(NetworkConstants.getInstance().getHost() + "/boards/" + boardId, KoalaRequestType.GET);
    }
}
