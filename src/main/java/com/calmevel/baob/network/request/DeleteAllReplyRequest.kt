/*
 * Builds a DELETE request for the replies path, placing userId between /users/ and /replies.
 */
package com.calmevel.baob.network.request

import com.calmevel.baob.network.NetworkConstants
import com.calmevel.baob.network.koalahttp.KoalaRequestType

class DeleteAllReplyRequest(
    userId: String
) : BaseRequest(NetworkConstants.getInstance()
    .getHost() + "/users/" + userId + "/replies", KoalaRequestType.DELETE)
