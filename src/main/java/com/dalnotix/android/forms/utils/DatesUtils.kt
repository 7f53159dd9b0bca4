package com.dalnotix.android.forms.utils

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.time.format.FormatStyle
import java.util.Locale

internal const val EST_ZONE = "America/New_York"

/**
 * Converts a date-time string from one time zone to another.
 *
 */
fun convertTimeZone(dateTimeString: String, originalTimeZone: String, targetTimeZone: ZoneId): ZonedDateTime {
    // Input must match this pattern exactly, or parsing throws. An unknown zone id also throws.
    val dateTimeFormatter = DateTimeFormatter.ofPattern(WORKFLOW_DATE_FORMAT)
    val dateTime: LocalDateTime = LocalDateTime.parse(dateTimeString, dateTimeFormatter)
    val sourceZoneId: ZoneId = ZoneId.of(originalTimeZone)
    // A local time inside a daylight-saving gap is shifted forward, and in an overlap the earlier
    // offset is used.
    val sourceDateTime: ZonedDateTime = ZonedDateTime.of(dateTime, sourceZoneId)

    // The instant is kept and only the zone changes. For example, 12:00:00 New York standard time
    // becomes 17:00:00 in UTC.
    return sourceDateTime.withZoneSameInstant(targetTimeZone)
}

/**
 * Formats a date-time string from EST to the local system default time zone.
 */
internal fun getFormattedDate(dateString: String?): String? =
    if (dateString.isNullOrEmpty()) {
        // Null or empty input gives null instead of a parse error.
        null
    } else {
        val systemDefault = ZoneId.systemDefault() // convert to users device current time zone
        convertTimeZone(dateString, EST_ZONE, systemDefault)
            ?.format(
                DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
                .withZone(ZoneId.systemDefault())
                .withLocale(Locale.getDefault())
                .withDecimalStyle(DecimalStyle.of(Locale.getDefault())))
    }
