package com.dalnotix.android.axis.learning.reporting

import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.courseSortOptions
import com.dalnotix.android.axis.learning.courseSortOptionsWithoutDueDate
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFilters
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFiltersWithoutDueDate
import com.dalnotix.android.axis.learning.teamSortOptions
import com.dalnotix.android.axis.learning.teamSortOptionsWithoutDueDate
import com.dalnotix.api.AssignedCoursesRequest
import com.dalnotix.api.CourseCompletionDetails

/**
 * These thresholds are on a 0–100 percent scale, not 0–1.
 */
private const val PERCENTAGE_100 = 100
private const val PERCENTAGE_80 = 80
private const val PERCENTAGE_20 = 20

/**
 * Returns the resource for [TextView] background color based on the value of progress percentage
 *
 * @param percentage progress percentage of the course
 */
fun getProgressColor(percentage: Float) =
  when {
    // Examples: 20 gives error, 20.5 and 80 give caution, and 80.1 gives success. Negative values
    // also take the first branch.
    percentage <= PERCENTAGE_20 -> R.color.error_800
    percentage > PERCENTAGE_20 && percentage <= PERCENTAGE_80 -> R.color.caution_700
    else -> R.color.success_800
  }

/** Returns the team details filter options based on [dueDateEnabled] */
fun getCoursesFilterOptions(dueDateEnabled: Boolean) =
  if (dueDateEnabled) {
    // The teams filter options return these same two lists, so both screens offer identical
    // filters for the same flag.
    fieldReportCourseTypeFilters
  } else {
    fieldReportCourseTypeFiltersWithoutDueDate
  }

/** Returns the team details sort options based on [dueDateEnabled] for courses */
fun getCoursesSortOptions(dueDateEnabled: Boolean) =
  if (dueDateEnabled) courseSortOptions else courseSortOptionsWithoutDueDate

/**
 * Returns the course in progress status
 *
 * @param completionPercentage course completion percentage
 */
fun isCourseInProgress(completionPercentage: Float) = completionPercentage < PERCENTAGE_100

/**
 * Returns the value for toggle button alpha
 *
 * @param selectedIndex selected index for tab layout
 * @param index position of the tab layout item
 */
fun getToggleFloatValue(selectedIndex: Int, index: Int) =
  if (selectedIndex == index) 1f else 0f

/**
 * Returns the hint string resource id based on the selected index from tab layout
 *
 * @param selectedIndex selected index for tab layout
 */
fun getTeamDetailsSearchHint(selectedIndex: Int) =
  if (selectedIndex == 0) R.string.search_hint_members else R.string.search_hint_courses

/**
 * Returns the boolean value to show search option based on the selected index and list sizes
 *
 * @param selectedIndex selected index for tab layout
 * @param membersSize list size of team members
 * @param coursesSize list size of team courses
 */
fun shouldShowSearchOption(selectedIndex: Int, membersSize: Int, coursesSize: Int): Boolean =
  if (selectedIndex == 0) membersSize > 1 else coursesSize > 1

/** Returns the progress percentage to show on progress view using [percentage] */
fun getProgressPercentage(percentage: Int) =
  if (percentage >= PERCENTAGE_100) PERCENTAGE_100 else percentage

/** Returns the team filter options based on [dueDateEnabled] */
fun getTeamsFilterOptions(dueDateEnabled: Boolean) =
  if (dueDateEnabled) fieldReportCourseTypeFilters
  else fieldReportCourseTypeFiltersWithoutDueDate

/** Returns the team sort options based on [dueDateEnabled] for teams */
fun getTeamsSortOptions(dueDateEnabled: Boolean) =
  if (dueDateEnabled) teamSortOptions else teamSortOptionsWithoutDueDate

/**
 * Returns the course [CourseCompletionDetails.signOff] status
 *
 * Checks the current status of the course and returns whether the awaiting approval [TextView] is shown
 */
fun CourseCompletionDetails.showAwaitingApproval(): Boolean {
  // Only exactly 0 counts as awaiting approval; any other value returns false.
  return signOff == 0
}

/**
 * Returns the course [CourseCompletionDetails.signOff] status
 *
 * Checks the current status of the course and returns whether the approved [TextView] is shown
 */
fun CourseCompletionDetails.showApprovedMessage(): Boolean {
  // Approved requires course-level sign-off plus at least one sign-off field being set. This check
  // is independent of showAwaitingApproval, so both can be true at once.
  return (signedOffAt != null ||
    signedOffBy != null ||
    signOffTrainerName != null) &&
    courseLevelSignOffRequired
}

/**
 * Checks the completion percentage of the course and returns whether it is still in progress
 */
fun CourseCompletionDetails.isCourseInProgress(): Boolean {
  // Values of 100 or more count as finished; for example, 99.9 is in progress and 120 is not.
  return this.completionPercentage < PERCENTAGE_100
}

/**
 * Returns the course status
 *
 * Checks the current status of the course and returns whether the approved [TextView] is shown
 */
fun AssignedCoursesRequest.showApprovedMessage(): Boolean {
  // This uses the same rule as CourseCompletionDetails.showApprovedMessage, so the two should
  // change together.
  return (signedOffAt != null ||
    signedOffBy != null ||
    signOffTrainerName != null) &&
    courseLevelSignOffRequired
}

/**
 * Checks the current status of the course and returns whether the awaiting approval [TextView] is shown
 */
fun AssignedCoursesRequest.showAwaitingApproval(): Boolean {
  // Like the CourseCompletionDetails version, only a signOff of exactly 0 returns true.
  return signOff == 0
}
