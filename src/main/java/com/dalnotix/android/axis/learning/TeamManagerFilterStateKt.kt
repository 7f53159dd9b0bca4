@file:JvmName("TeamManagerFilterStateKt")

package com.dalnotix.android.axis.learning

import com.dalnotix.android.axis.R

/**
 * mapOf keeps insertion order, so iteration follows the listed order. A repeated key keeps only
 * its last label. Due-date keys here are the _STATUS variants.
 */
val CourseSortOptions =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesAscending,
        FieldReportSortOption.DESCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesDescending,
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_COURSENAME to R.string.courseNameAscending,
        FieldReportSortOption.DESCENDING_BY_COURSENAME to R.string.courseNameDescending,
        FieldReportSortOption.ASCENDING_BY_TEAM_NUMBER to R.string.teamNumberAscending,
        FieldReportSortOption.DESCENDING_BY_TEAM_NUMBER to R.string.teamNumberDescending,
    )
/**
 * CourseSortOptions without its two due-date entries; the remaining keys, labels and order match.
 */
val CourseSortOptionsWithoutDueDate =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_COURSENAME to R.string.courseNameAscending,
        FieldReportSortOption.DESCENDING_BY_COURSENAME to R.string.courseNameDescending,
        FieldReportSortOption.ASCENDING_BY_TEAM_NUMBER to R.string.teamNumberAscending,
        FieldReportSortOption.DESCENDING_BY_TEAM_NUMBER to R.string.teamNumberDescending,
    )
/**
 * Like CourseSortOptions but without team-number sorting.
 */
val TeamDetailScreenCourseSortOptions =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesAscending,
        FieldReportSortOption.DESCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesDescending,
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_COURSENAME to R.string.courseNameAscending,
        FieldReportSortOption.DESCENDING_BY_COURSENAME to R.string.courseNameDescending,
    )
/**
 * TeamDetailScreenCourseSortOptions without its two due-date entries.
 */
val TeamDetailScreenCourseSortOptionsWithoutDueDate =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_COURSENAME to R.string.courseNameAscending,
        FieldReportSortOption.DESCENDING_BY_COURSENAME to R.string.courseNameDescending,
    )
/**
 * setOf keeps insertion order and stores a repeated entry once. DueSoon and AllPastDue are left
 * out here.
 */
val FieldReportCourseTypeFilters =
    setOf(
        FieldReportCourseTypeFilter.ActiveCourses,
        FieldReportCourseTypeFilter.PastDue,
        FieldReportCourseTypeFilter.DueInSevenDays,
        FieldReportCourseTypeFilter.DueInThirtyDays,
        FieldReportCourseTypeFilter.AllCourses,
    )
/**
 * Drops PastDue, DueInSevenDays and DueInThirtyDays, leaving only ActiveCourses and AllCourses.
 */
val FieldReportCourseTypeFiltersWithoutDueDate =
    setOf(
        FieldReportCourseTypeFilter.ActiveCourses,
        FieldReportCourseTypeFilter.AllCourses,
    )
/**
 * PastDue is also in FieldReportCourseTypeFilters, so the same value can sit in both sets.
 */
val FieldReportPastDueFilters =
    setOf(
        FieldReportCourseTypeFilter.PastDue,
        FieldReportCourseTypeFilter.DueSoon,
        FieldReportCourseTypeFilter.AllPastDue,
    )
/**
 * Members sort only by due-date status or completion; there is no name sort.
 */
val TeamDetailScreenMemberSortOptions =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesAscending,
        FieldReportSortOption.DESCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesDescending,
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
    )

/**
 * With the due-date entries removed, completion is the only member sort left.
 */
val TeamDetailScreenMemberSortOptionsWithoutDueDate =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
    )
/**
 * TEAMNAME keys carry the teamName labels here.
 */
val TeamSortOptions =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesAscending,
        FieldReportSortOption.DESCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesDescending,
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_TEAMNAME to R.string.teamNameAscending,
        FieldReportSortOption.DESCENDING_BY_TEAMNAME to R.string.teamNameDescending,
    )
/**
 * TeamSortOptions without its two due-date entries.
 */
val TeamSortOptionsWithoutDueDate =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_TEAMNAME to R.string.teamNameAscending,
        FieldReportSortOption.DESCENDING_BY_TEAMNAME to R.string.teamNameDescending,
    )
/**
 * Uses plain DUE_DATES keys rather than the _STATUS variants, with the same dueDates labels, and
 * adds sign-off sorting.
 */
val TeamCoursesDueDatesSortOptions =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_DUE_DATES to R.string.dueDatesAscending,
        FieldReportSortOption.DESCENDING_BY_DUE_DATES to R.string.dueDatesDescending,
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_COURSENAME to R.string.courseNameAscending,
        FieldReportSortOption.DESCENDING_BY_COURSENAME to R.string.courseNameDescending,
        FieldReportSortOption.ASCENDING_BY_SIGN_OFF to R.string.signOffAscending,
        FieldReportSortOption.DESCENDING_BY_SIGN_OFF to R.string.signOffDescending,
    )
/**
 * TEAMNAME keys get the generic name labels rather than the teamName ones. This map and its
 * without-due-date variant are the only ones with member-count sorting.
 */
val CourseTeamsSortOptions =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesAscending,
        FieldReportSortOption.DESCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesDescending,
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_TEAMNAME to R.string.nameAscending,
        FieldReportSortOption.DESCENDING_BY_TEAMNAME to R.string.nameDescending,
        FieldReportSortOption.ASCENDING_BY_MEMBER_COUNT to R.string.memberCountAscending,
        FieldReportSortOption.DESCENDING_BY_MEMBER_COUNT to R.string.memberCountDescending,
    )
/**
 * CourseTeamsSortOptions without its two due-date entries.
 */
val CourseTeamsSortOptionsWithoutDueDate =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_TEAMNAME to R.string.nameAscending,
        FieldReportSortOption.DESCENDING_BY_TEAMNAME to R.string.nameDescending,
        FieldReportSortOption.ASCENDING_BY_MEMBER_COUNT to R.string.memberCountAscending,
        FieldReportSortOption.DESCENDING_BY_MEMBER_COUNT to R.string.memberCountDescending,
    )
/**
 * Plain DUE_DATES keys plus sign-off sorting, with no course-name sort.
 */
val ReportingAssignedCourseSortOptions =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_DUE_DATES to R.string.dueDatesAscending,
        FieldReportSortOption.DESCENDING_BY_DUE_DATES to R.string.dueDatesDescending,
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_SIGN_OFF to R.string.signOffAscending,
        FieldReportSortOption.DESCENDING_BY_SIGN_OFF to R.string.signOffDescending,
    )
/**
 * ReportingAssignedCourseSortOptions without its two due-date entries.
 */
val ReportingAssignedCourseSortOptionsWithoutDueDate =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_SIGN_OFF to R.string.signOffAscending,
        FieldReportSortOption.DESCENDING_BY_SIGN_OFF to R.string.signOffDescending,
    )
/**
 * COURSENAME keys get the generic name labels, and sign-off keys use the signOffRequested labels
 * instead of the signOff ones.
 */
val LearnerDetailsSortOptions =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_DUE_DATES to R.string.dueDatesAscending,
        FieldReportSortOption.DESCENDING_BY_DUE_DATES to R.string.dueDatesDescending,
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_COURSENAME to R.string.nameAscending,
        FieldReportSortOption.DESCENDING_BY_COURSENAME to R.string.nameDescending,
        FieldReportSortOption.ASCENDING_BY_SIGN_OFF to R.string.signOffRequestedAscending,
        FieldReportSortOption.DESCENDING_BY_SIGN_OFF to R.string.signOffRequestedDescending,
    )
/**
 * LearnerDetailsSortOptions without its two due-date entries.
 */
val LearnerDetailsSortOptionsWithoutDueDate =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_COURSENAME to R.string.nameAscending,
        FieldReportSortOption.DESCENDING_BY_COURSENAME to R.string.nameDescending,
        FieldReportSortOption.ASCENDING_BY_SIGN_OFF to R.string.signOffRequestedAscending,
        FieldReportSortOption.DESCENDING_BY_SIGN_OFF to R.string.signOffRequestedDescending,
    )
