/*
 * Paging and sort options for one authored course's sign-off requests, each defaulting to null.
 */
package com.dalnotix.api

data class CourseSignOffRequestQuery(
    val authoredCourseId: String,
    val start: Int? = null,
    val count: Int? = null,
    val sort: String? = null,
    val direction: String? = null,
)
