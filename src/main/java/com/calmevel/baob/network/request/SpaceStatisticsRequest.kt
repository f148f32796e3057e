/*
 * Describes a parameterless GET request to the host's /admin/statistics path.
 */
package com.calmevel.baob.network.request

import com.calmevel.baob.network.NetworkConstants
import com.calmevel.baob.network.koalahttp.KoalaRequestType

class SpaceStatisticsRequest :
    BaseRequest(NetworkConstants.getInstance().getHost() + "/admin/statistics", KoalaRequestType.GET)
