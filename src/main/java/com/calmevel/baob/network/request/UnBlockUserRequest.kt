/*
 * Describes a DELETE request to the same /blocked_users path that BlockUserRequest posts to.
 */
package com.calmevel.baob.network.request

import com.calmevel.baob.network.NetworkConstants
import com.calmevel.baob.network.koalahttp.KoalaRequestType

class UnBlockUserRequest : BaseRequest(NetworkConstants.getInstance()
    .getHost() + "/blocked_users", KoalaRequestType.DELETE)
