package com.dalnotix.android.axis.alerts

import android.os.Parcelable
import com.dalnotix.api.Notice
import kotlinx.parcelize.Parcelize

/**
 * Simple wrapper for a selected Notice update,
 * contains the Notice object
 */
@Parcelize
data class NoticeUpdateSelected (
    val notice: Notice
) : Parcelable
