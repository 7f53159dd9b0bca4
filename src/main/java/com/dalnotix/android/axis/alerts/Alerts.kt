/*
 * Small alert helpers for comparing days and wrapping a Notice.
 */
package com.dalnotix.android.axis.alerts

import com.dalnotix.api.Notice
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * The time of day is ignored, and only the calendar day is compared.
 */
fun LocalDate.isSameDay(otherTime: LocalDateTime): Boolean =
    otherTime.dayOfYear == dayOfYear &&
            otherTime.month == month &&
            otherTime.year == year

fun Notice.toNoticeUpdateItem(): NoticeUpdateItem = NoticeUpdateItem(this)
