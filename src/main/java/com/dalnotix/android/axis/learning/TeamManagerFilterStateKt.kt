/*
 * Holds read-only lookup tables for sort and filter choices. Each sort map pairs a
 * FieldReportSortOption with the string resource for its label, and each filter set lists
 * FieldReportCourseTypeFilter values. Most sort maps come in a full form and a WithoutDueDate form
 * that drops only the ascending and descending due-date entries. Because mapOf and setOf keep
 * insertion order, the listed order is the iteration order, with ascending before descending in
 * every pair. The JvmName annotation makes these values reachable from Java as static getters on
 * TeamManagerFilterStateKt.
 */
@file:JvmName("TeamManagerFilterStateKt")

package com.dalnotix.android.axis.learning

import com.dalnotix.android.axis.R

/**
 * Eight entries in four ascending/descending pairs. The due-date pair here uses the
 * *_DUE_DATES_STATUS options rather than the *_DUE_DATES keys of teamCoursesDueDatesSortOptions,
 * reportingAssignedCourseSortOptions and learnerDetailsSortOptions, yet both share the
 * dueDatesAscending/Descending labels. Iterating this map yields ASCENDING_BY_DUE_DATES_STATUS
 * first, while courseSortOptionsWithoutDueDate starts at ASCENDING_BY_COMPLETION.
 */
val courseSortOptions =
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
 * courseSortOptions without its two due-date entries; the remaining keys, labels and order match.
 */
val courseSortOptionsWithoutDueDate =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_COURSENAME to R.string.courseNameAscending,
        FieldReportSortOption.DESCENDING_BY_COURSENAME to R.string.courseNameDescending,
        FieldReportSortOption.ASCENDING_BY_TEAM_NUMBER to R.string.teamNumberAscending,
        FieldReportSortOption.DESCENDING_BY_TEAM_NUMBER to R.string.teamNumberDescending,
    )
/**
 * Like courseSortOptions but without team-number sorting.
 */
val teamDetailScreenCourseSortOptions =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesAscending,
        FieldReportSortOption.DESCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesDescending,
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_COURSENAME to R.string.courseNameAscending,
        FieldReportSortOption.DESCENDING_BY_COURSENAME to R.string.courseNameDescending,
    )
/**
 * teamDetailScreenCourseSortOptions without its two due-date entries.
 */
val teamDetailScreenCourseSortOptionsWithoutDueDate =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_COURSENAME to R.string.courseNameAscending,
        FieldReportSortOption.DESCENDING_BY_COURSENAME to R.string.courseNameDescending,
    )
/**
 * Five filters in the listed order. DueSoon and AllPastDue are absent here and appear only in
 * fieldReportPastDueFilters. If a value is listed twice in setOf, one copy is kept at its first
 * position.
 */
val fieldReportCourseTypeFilters =
    setOf(
        FieldReportCourseTypeFilter.ActiveCourses,
        FieldReportCourseTypeFilter.PastDue,
        FieldReportCourseTypeFilter.DueInSevenDays,
        FieldReportCourseTypeFilter.DueInThirtyDays,
        FieldReportCourseTypeFilter.AllCourses,
    )
/**
 * Drops PastDue, DueInSevenDays and DueInThirtyDays from fieldReportCourseTypeFilters and keeps
 * ActiveCourses before AllCourses, so 5 filters become 2.
 */
val fieldReportCourseTypeFiltersWithoutDueDate =
    setOf(
        FieldReportCourseTypeFilter.ActiveCourses,
        FieldReportCourseTypeFilter.AllCourses,
    )
/**
 * PastDue is also in fieldReportCourseTypeFilters, so the same value can sit in both sets.
 */
val fieldReportPastDueFilters =
    setOf(
        FieldReportCourseTypeFilter.PastDue,
        FieldReportCourseTypeFilter.DueSoon,
        FieldReportCourseTypeFilter.AllPastDue,
    )
/**
 * Member sorting offers only the due-date status and completion pairs, four entries in all, and
 * unlike the course and team maps it has no name pair.
 */
val teamDetailScreenMemberSortOptions =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesAscending,
        FieldReportSortOption.DESCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesDescending,
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
    )

/**
 * With the due-date pair removed, only completion remains, leaving two entries: ascending and then
 * descending.
 */
val teamDetailScreenMemberSortOptionsWithoutDueDate =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
    )
/**
 * Team-level table: the due-date status and completion pairs of courseSortOptions, then a
 * team-name pair labelled teamNameAscending/Descending. courseTeamsSortOptions maps the same
 * TEAMNAME keys to the generic nameAscending/Descending labels instead, so a label depends on the
 * table and not only on the key.
 */
val teamSortOptions =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesAscending,
        FieldReportSortOption.DESCENDING_BY_DUE_DATES_STATUS to R.string.dueDatesDescending,
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_TEAMNAME to R.string.teamNameAscending,
        FieldReportSortOption.DESCENDING_BY_TEAMNAME to R.string.teamNameDescending,
    )
/**
 * teamSortOptions without its two due-date entries.
 */
val teamSortOptionsWithoutDueDate =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_TEAMNAME to R.string.teamNameAscending,
        FieldReportSortOption.DESCENDING_BY_TEAMNAME to R.string.teamNameDescending,
    )
/**
 * Uses the plain *_DUE_DATES keys rather than *_DUE_DATES_STATUS and adds a sign-off pair after
 * course name, eight entries in all. Unlike most tables here, this one has no WithoutDueDate
 * variant.
 */
val teamCoursesDueDatesSortOptions =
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
 * Adds a member-count pair after the name pair, giving eight entries, two more than
 * teamSortOptions. If a key were repeated in a mapOf, it would keep its first position but take
 * the later label.
 */
val courseTeamsSortOptions =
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
 * courseTeamsSortOptions without its two due-date entries.
 */
val courseTeamsSortOptionsWithoutDueDate =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_TEAMNAME to R.string.nameAscending,
        FieldReportSortOption.DESCENDING_BY_TEAMNAME to R.string.nameDescending,
        FieldReportSortOption.ASCENDING_BY_MEMBER_COUNT to R.string.memberCountAscending,
        FieldReportSortOption.DESCENDING_BY_MEMBER_COUNT to R.string.memberCountDescending,
    )
/**
 * Like teamCoursesDueDatesSortOptions without the course-name pair: the *_DUE_DATES keys, then
 * completion, then sign-off labelled signOffAscending/Descending, six entries.
 */
val reportingAssignedCourseSortOptions =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_DUE_DATES to R.string.dueDatesAscending,
        FieldReportSortOption.DESCENDING_BY_DUE_DATES to R.string.dueDatesDescending,
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_SIGN_OFF to R.string.signOffAscending,
        FieldReportSortOption.DESCENDING_BY_SIGN_OFF to R.string.signOffDescending,
    )
/**
 * reportingAssignedCourseSortOptions without its two due-date entries.
 */
val reportingAssignedCourseSortOptionsWithoutDueDate =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_SIGN_OFF to R.string.signOffAscending,
        FieldReportSortOption.DESCENDING_BY_SIGN_OFF to R.string.signOffDescending,
    )
/**
 * Same keys and order as teamCoursesDueDatesSortOptions, but COURSENAME maps to the generic
 * nameAscending/Descending labels and SIGN_OFF to signOffRequestedAscending/Descending. Looking up
 * ASCENDING_BY_SIGN_OFF therefore gives signOffAscending there and signOffRequestedAscending here.
 */
val learnerDetailsSortOptions =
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
 * learnerDetailsSortOptions without its two due-date entries.
 */
val learnerDetailsSortOptionsWithoutDueDate =
    mapOf(
        FieldReportSortOption.ASCENDING_BY_COMPLETION to R.string.completionPercentageAscending,
        FieldReportSortOption.DESCENDING_BY_COMPLETION to R.string.completionPercentageDescending,
        FieldReportSortOption.ASCENDING_BY_COURSENAME to R.string.nameAscending,
        FieldReportSortOption.DESCENDING_BY_COURSENAME to R.string.nameDescending,
        FieldReportSortOption.ASCENDING_BY_SIGN_OFF to R.string.signOffRequestedAscending,
        FieldReportSortOption.DESCENDING_BY_SIGN_OFF to R.string.signOffRequestedDescending,
    )
