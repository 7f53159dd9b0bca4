/*
 * Gives updates an epoch-millisecond timestamp and formats it for display in the device's zone and
 * locale. relativeTime shows a day label for today or yesterday and a long localized date
 * otherwise, while getDate always gives a medium date with a short time.
 */
package com.dalnotix.android.axis.alerts

import android.text.format.DateUtils
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.time.format.FormatStyle
import java.util.Locale

interface UpdateItem {
    val timeStamp: Long
    val itemId: String

    val relativeTime: String
        get() {
            val timeInMillis = timeStamp
            // now is read once so the day comparisons and the relative span use the same instant.
            val now = System.currentTimeMillis()

            val localDateTime =
                LocalDateTime.ofInstant(Instant.ofEpochMilli(timeInMillis), ZoneId.systemDefault())

            val nowDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault())
                .toLocalDate()

            val yesterday = nowDate.minusDays(1)

            return when {
                // Both today and yesterday pass DAY_IN_MILLIS as the minimum resolution, so the
                // text is a day label rather than minutes or hours ago.
                nowDate.isSameDay(localDateTime) -> DateUtils.getRelativeTimeSpanString(
                    timeInMillis,
                    now,
                    DateUtils.DAY_IN_MILLIS
                ).toString()

                yesterday.isSameDay(localDateTime) -> DateUtils.getRelativeTimeSpanString(
                    timeInMillis,
                    now,
                    DateUtils.DAY_IN_MILLIS
                ).toString()

                else -> DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
                    .withZone(ZoneId.systemDefault())
                    .withLocale(Locale.getDefault())
                    .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
                    .format(LocalDate.from(localDateTime))
            }
        }


    /**
     * Unlike relativeTime this never falls back to a relative label; DecimalStyle makes digits
     * follow the default locale.
     */
    fun getDate(): String {
        val localDateTime =
            LocalDateTime.ofInstant(Instant.ofEpochMilli(timeStamp), ZoneId.systemDefault())

        return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
            .withZone(ZoneId.systemDefault())
            .withLocale(Locale.getDefault())
            .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
            .format(LocalDateTime.from(localDateTime))
    }

    /**
     * The visibility of this item's read state.
     */
    fun readStateVisibility(): Int
}
