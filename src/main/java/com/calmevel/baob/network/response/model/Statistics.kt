/*
 * Holds one dated record of space counts and reduces its yyyy-MM-dd date text to the day of month.
 */
package com.calmevel.baob.network.response.model

import com.calmevel.baob.utils.StringUtils
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar

class Statistics : Serializable {
    val data: StatisticsData? = null
    val date = ""

    fun formatDate(): String {
        var day = ""
        // An empty date skips parsing and returns an empty string.
        if (!StringUtils.isEmpty(date)) {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val parsedDate = sdf.parse(date)
            val calendar = Calendar.getInstance()
            calendar.time = parsedDate
            // Uses the default calendar and time zone and drops leading zeros, so day 07 becomes
            // "7".
            day = calendar.get(Calendar.DAY_OF_MONTH).toString()
        }
        return day
    }

    class StatisticsData : Serializable {
        val dau_count = 0
        val replies_count = 0
        val topics_count = 0
        val users_count = 0
        val space_id = ""
    }
}
