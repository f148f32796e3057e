/*
 * Extends BaseResponse with a nullable list of Statistics entries.
 */
package com.calmevel.baob.network.response

import com.calmevel.baob.network.response.model.Statistics

class SpaceStatisticsResponse : BaseResponse() {
    val statistics: List<Statistics>? = null
}
