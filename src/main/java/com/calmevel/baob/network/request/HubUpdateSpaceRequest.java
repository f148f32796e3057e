package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;
import com.calmevel.baob.network.response.model.Space;

public class HubUpdateSpaceRequest extends BaseRequest {

    public HubUpdateSpaceRequest(Space space) {
        // Updates the space's name, description or icon; only its id is taken from space.
        super(NetworkConstants.getInstance().getHubHost() + "/hub/spaces/" + space.id, KoalaRequestType.PATCH);
    }
}
