package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class AllotModeratorsRequest extends BaseRequest {

    public AllotModeratorsRequest(String boardId) {
        // Adds the user of the param user_id as a moderator of the board.
        super(NetworkConstants.getInstance().getHubHost() + "/hub/boards/" + boardId + "/moderators", KoalaRequestType.POST);
    }
}
