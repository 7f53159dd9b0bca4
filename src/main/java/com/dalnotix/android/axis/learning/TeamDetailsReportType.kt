/*
 * Distinguishes the two team-details report kinds, members and courses.
 */
package com.dalnotix.android.axis.learning

enum class TeamDetailsReportType {
    MEMBERS, COURSES
}
