package com.dalnotix.api

import com.google.gson.annotations.SerializedName as c_2

/**
 * courseName is nullable, so readers must handle a context that has no name.
 */
data class CourseAssignmentContext(
    @c_2("courseName")
    val courseName: String?
)
