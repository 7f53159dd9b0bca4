/*
 * Turns epoch-millisecond timestamps into calendar dates in the device's default time zone and
 * formats such dates as medium-length strings for the default locale; a date from
 * epochMillisToDate is meant to be passed to formatDate.
 */
package app.liveview

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.time.format.FormatStyle
import java.util.Locale

fun epochMillisToDate(epochMillis: Double?): LocalDate {
    // A null input becomes epoch 0, and toLong drops any fractional milliseconds, rounding toward
    // zero.
    val theTimestamp = Instant.ofEpochMilli(epochMillis?.toLong() ?: 0)
    val timeInLocalTimeZone: LocalDate =
        LocalDate.from(LocalDateTime.ofInstant(theTimestamp, ZoneId.systemDefault()).toLocalDate())
    return timeInLocalTimeZone
}
fun formatDate(timeInLocalTimeZone: LocalDate): String {
    // Use default timezone, which gets the local zone
    return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        .withZone(ZoneId.systemDefault())
        .withLocale(Locale.getDefault())
        .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
        .format(LocalDate.from(timeInLocalTimeZone))
}
