package com.dalnotix.api

import zc.c_2

/**
 * courseName is nullable, so readers must handle a context that has no name.
 */
data class CourseAssignmentContext(
    @c_2("courseName")
    val courseName: String?
)
