/*
 * Builds a POST to the hub boards list. HubEditBoardRequest and HubDeleteBoardRequest append a
 * board id to the same path.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class HubCreateBoardRequest extends BaseRequest {

    public HubCreateBoardRequest() {
        // Creates a board (name, position, description, image).
        super(NetworkConstants.getInstance().getHubHost() + "/hub/boards", KoalaRequestType.POST);
    }
}
