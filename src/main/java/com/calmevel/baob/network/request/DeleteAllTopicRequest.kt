/*
 * Builds a DELETE request for the topics path, placing userId between /users/ and /topics.
 */
package com.calmevel.baob.network.request

import com.calmevel.baob.network.NetworkConstants
import com.calmevel.baob.network.koalahttp.KoalaRequestType

class DeleteAllTopicRequest(
    userId: String
) : BaseRequest(NetworkConstants.getInstance()
    .getHost() + "/users/" + userId + "/topics", KoalaRequestType.DELETE)
