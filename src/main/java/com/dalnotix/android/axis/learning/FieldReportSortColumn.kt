package com.dalnotix.android.axis.learning

/**
 * Enum class for Field Report list columns.
 * @property columnName Represents the column by which the field report column is sorted.
 */
enum class FieldReportSortColumn(val columnName: String) {
    TeamName("teamName"),
    CourseName("courseName"),
    CompletionPercentage("completionPercentage"),
    TeamCount("teamCount"),
    MemberCount("memberCount"),
    SignOff("signOff"),
    LearnerName("learnerName"),
    /**
     * The column name differs from the constant name: this sorts by "status".
     */
    DueDateStatus("status"),
    DueDate("dueDate")
}
