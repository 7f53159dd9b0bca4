package com.dalnotix.android.axis.learning.utils

import java.util.Calendar
import java.util.Date

class DateUtils {
    /**
     * Function determines if given timeStamp is in last 7 days
     * @param [timeStamp] timestamp to check
     * @return true/false depending on if timestamp is in last 7 days
     */
    fun isInLastSevenDays(timeStamp: Long): Boolean{
        // The cutoff is exactly seven calendar days before now in local time. Future timestamps
        // also count as within.
        val now = Calendar.getInstance()
        now.add(Calendar.DATE, -7)
        val dateToCompare = Date(timeStamp)
        val timeToCompare = now.time
        return timeToCompare<=dateToCompare
    }
}
