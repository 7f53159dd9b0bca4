/*
 * Paging and sorting parameters, defaulting to null, for a team's authored course.
 */
package com.dalnotix.api

data class AssignedCoursesRequestQuery(
    val teamId: String,
    val authoredCourseId: String,
    val start: Int? = null,
    val count: Int? = null,
    val sort: String? = null,
    val direction: String? = null
)
