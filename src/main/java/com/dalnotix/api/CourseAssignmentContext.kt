/*
 * Wraps an optional course name read from the courseName JSON key.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class CourseAssignmentContext(
    @SerializedName("courseName")
    val courseName: String?
)
