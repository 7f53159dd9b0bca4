package com.dalnotix.android.axis.learning

import android.os.Parcelable
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

/**
 * Manager Action Course Reason
 *
 * @param slug - Reason slug defined in ManagerActionCourseReasonSlug
 * @param reason - Reason
 * @param example - Optional example
 */
@Parcelize
data class ManagerActionCourseReason(
  val slug: ManagerActionCourseReasonSlug,
  val reason: Int,
  @StringRes val example: Int? = null
) : Parcelable
