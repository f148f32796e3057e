/*
 * Builds a DELETE on the hub host. It is the reverse of the POST that AllotModeratorsRequest sends
 * to the same board's moderators path.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class CancelBoardModeratorRequest extends BaseRequest {

    public CancelBoardModeratorRequest(String boardId, String userId) {
        // Removes one moderator; userId is the last path segment.
        super(NetworkConstants.getInstance().getHubHost() + "/hub/boards/" + boardId + "/moderators/" + userId, KoalaRequestType.DELETE);
    }
}
