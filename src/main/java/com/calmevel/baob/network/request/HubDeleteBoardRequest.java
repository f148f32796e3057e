package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class HubDeleteBoardRequest extends BaseRequest {

    public HubDeleteBoardRequest(String boardId) {
        // Deletes one board; boardId is the last path segment.
        super(NetworkConstants.getInstance().getHubHost() + "/hub/boards/" + boardId, KoalaRequestType.DELETE);
    }
}
