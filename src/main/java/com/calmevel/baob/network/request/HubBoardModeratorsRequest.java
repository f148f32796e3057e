/*
 * Builds a GET on the hub host. AllotModeratorsRequest POSTs to the same url, and
 * CancelBoardModeratorRequest appends a user id to it.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class HubBoardModeratorsRequest extends BaseRequest {

    public HubBoardModeratorsRequest(String boardId) {
        // One page of a board's moderators (page, per_page).
        super(NetworkConstants.getInstance().getHubHost() + "/hub/boards/" + boardId + "/moderators", KoalaRequestType.GET);
    }
}
