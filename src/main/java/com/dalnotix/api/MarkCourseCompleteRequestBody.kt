package com.dalnotix.api

/**
 * A model for the request body.
 */
data class MarkCourseCompleteRequestBody(
    val signOffTrainerName: String?,
    val signOffTrainerUsername: String?,
    val comment: String? = null,
    val reason: String? = null,
)
