/*
 * Moshi-converted parameters that assign one published course to one assignee, with optional
 * supervisor ids.
 */
package com.dalnotix.axis

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateCourseAssignmentParams(val publishedCourseId: String,
                                        val assigneeId: String,
                                        val supervisorIds: List<String>? = null) {
}
