/*
 * Builds a GET request to /blocked_users/ followed by the user id, passing the URL and method to
 * BaseRequest through a secondary constructor.
 */
package com.calmevel.baob.network.request

import com.calmevel.baob.network.NetworkConstants
import com.calmevel.baob.network.koalahttp.KoalaRequestType

class IsBlockUserRequest : BaseRequest {
    constructor(userId: String) : super(
        NetworkConstants.getInstance().getHost() + "/blocked_users/" + userId,
        KoalaRequestType.GET
    )
}
