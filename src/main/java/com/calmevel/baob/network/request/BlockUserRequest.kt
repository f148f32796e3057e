/*
 * Describes a POST request to the host's /blocked_users path.
 */
package com.calmevel.baob.network.request

import com.calmevel.baob.network.NetworkConstants
import com.calmevel.baob.network.koalahttp.KoalaRequestType

class BlockUserRequest : BaseRequest(NetworkConstants.getInstance()
    .getHost() + "/blocked_users", KoalaRequestType.POST)
