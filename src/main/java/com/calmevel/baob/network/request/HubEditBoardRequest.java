package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class HubEditBoardRequest extends BaseRequest {

    public HubEditBoardRequest(String boardId) {
        // Edits one board; boardId is the last path segment.
        super(NetworkConstants.getInstance().getHubHost() + "/hub/boards/" + boardId, KoalaRequestType.PATCH);
    }
}
