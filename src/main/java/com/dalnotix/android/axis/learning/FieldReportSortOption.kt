/*
 * Pairs each of eight report columns with an ascending and a descending direction, giving sixteen
 * fixed sort choices. A caller picks one constant and reads the column and the direction from
 * columnName and direction.
 */
package com.dalnotix.android.axis.learning

/**
 * A field report sort choice: the column sorted on and the direction.
 */
enum class FieldReportSortOption(
    val columnName: FieldReportSortColumn,
    val direction: FieldReportSortDirection
) {
    /**
     * Entries come in ascending-then-descending pairs, one pair per column. Their order here sets
     * ordinal() and the order of values(), so moving an entry changes both.
     */
    ASCENDING_BY_COMPLETION(FieldReportSortColumn.CompletionPercentage, FieldReportSortDirection.AscendingOrder),
    DESCENDING_BY_COMPLETION(FieldReportSortColumn.CompletionPercentage, FieldReportSortDirection.DescendingOrder),
    ASCENDING_BY_COURSENAME(FieldReportSortColumn.CourseName, FieldReportSortDirection.AscendingOrder),
    DESCENDING_BY_COURSENAME(FieldReportSortColumn.CourseName, FieldReportSortDirection.DescendingOrder),
    ASCENDING_BY_TEAMNAME(FieldReportSortColumn.TeamName, FieldReportSortDirection.AscendingOrder),
    DESCENDING_BY_TEAMNAME(FieldReportSortColumn.TeamName, FieldReportSortDirection.DescendingOrder),
    /**
     * The TEAM_NUMBER pair sorts on the TeamCount column.
     */
    ASCENDING_BY_TEAM_NUMBER(FieldReportSortColumn.TeamCount, FieldReportSortDirection.AscendingOrder),
    DESCENDING_BY_TEAM_NUMBER(FieldReportSortColumn.TeamCount, FieldReportSortDirection.DescendingOrder),
    ASCENDING_BY_MEMBER_COUNT(FieldReportSortColumn.MemberCount, FieldReportSortDirection.AscendingOrder),
    DESCENDING_BY_MEMBER_COUNT(FieldReportSortColumn.MemberCount, FieldReportSortDirection.DescendingOrder),
    ASCENDING_BY_SIGN_OFF(FieldReportSortColumn.SignOff, FieldReportSortDirection.AscendingOrder),
    DESCENDING_BY_SIGN_OFF(FieldReportSortColumn.SignOff, FieldReportSortDirection.DescendingOrder),
    /**
     * This pair sorts on DueDateStatus, while the DUE_DATES pair below sorts on DueDate itself.
     */
    ASCENDING_BY_DUE_DATES_STATUS(FieldReportSortColumn.DueDateStatus, FieldReportSortDirection.AscendingOrder),
    DESCENDING_BY_DUE_DATES_STATUS(FieldReportSortColumn.DueDateStatus, FieldReportSortDirection.DescendingOrder),
    ASCENDING_BY_DUE_DATES(FieldReportSortColumn.DueDate, FieldReportSortDirection.AscendingOrder),
    DESCENDING_BY_DUE_DATES(FieldReportSortColumn.DueDate, FieldReportSortDirection.DescendingOrder)
}
