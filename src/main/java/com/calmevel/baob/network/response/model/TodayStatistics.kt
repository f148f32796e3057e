/*
 * Serializable title paired with a count and a new-count, all nullable.
 */
package com.calmevel.baob.network.response.model

import java.io.Serializable

data class TodayStatistics(
        val title: String?, val num: Int?, val num_new: Int?
) : Serializable
