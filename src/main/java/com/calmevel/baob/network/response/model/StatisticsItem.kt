/*
 * Immutable triple of title, count and time text, compared by value.
 */
package com.calmevel.baob.network.response.model

data class StatisticsItem(
        val title: String, val num: Int, val time: String
)
