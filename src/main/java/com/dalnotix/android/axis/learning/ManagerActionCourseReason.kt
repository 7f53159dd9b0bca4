/*
 * Defines the reasons a manager can pick for deleting a course or marking it complete. Each reason
 * pairs a slug with a reason string resource and an optional example resource, and each list is
 * also indexed by slug. Parcelable lets a reason travel in a Bundle.
 */
package com.dalnotix.android.axis.learning

import android.os.Parcelable
import androidx.annotation.StringRes
import com.dalnotix.android.axis.R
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

/**
 * Five delete reasons, kept in the order written here and ending with Other.
 */
val KnownDeleteReasons = listOf(
    ManagerActionCourseReason(
        ManagerActionCourseReasonSlug.NoLongerEmployed,
        R.string.no_longer_employed
    ),
    ManagerActionCourseReason(
        ManagerActionCourseReasonSlug.DuplicateAssignment,
        R.string.duplicate_assignment
    ),
    ManagerActionCourseReason(
        ManagerActionCourseReasonSlug.UserUnknown,
        R.string.dont_recognize_user
    ),
    ManagerActionCourseReason(
        ManagerActionCourseReasonSlug.AssignedInWrongLanguage,
        R.string.wrong_language
    ),
    ManagerActionCourseReason(
        ManagerActionCourseReasonSlug.Other,
        R.string.other
    )
)

/**
 * Four mark-complete reasons, of which only the equivalent-version and in-person entries carry an
 * example.
 */
val KnownMarkCompleteReasons = listOf(
    ManagerActionCourseReason(
        ManagerActionCourseReasonSlug.CompletedInAnotherSystem,
        R.string.other_system
    ),
    ManagerActionCourseReason(
        ManagerActionCourseReasonSlug.CompletedEquivalentVersion,
        R.string.equivalent_version,
        R.string.example_language
    ),
    ManagerActionCourseReason(
        ManagerActionCourseReasonSlug.CompletedInPerson,
        R.string.completed_in_person,
        R.string.in_person_example
    ),
    ManagerActionCourseReason(
        ManagerActionCourseReasonSlug.Other,
        R.string.other
    )
)

/**
 * associateBy keeps the list order, and if a slug were repeated the last entry would win. Other
 * appears in both maps, each with its own entry.
 */
val DeleteReasons = KnownDeleteReasons.associateBy { it.slug }
val MarkCompleteReasons = KnownMarkCompleteReasons.associateBy { it.slug }
