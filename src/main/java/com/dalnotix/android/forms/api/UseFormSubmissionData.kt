package com.dalnotix.android.forms.api

import zc.c_2

/**
 * Only updatedAt may be null; answers are keyed by String.
 */
data class UseFormSubmissionData(
    val id: String,
    @c_2("form_id")
    val formId: String,
    val ip: String,
    @c_2("created_at")
    val createdAt: String,
    val status: String,
    val new: String,
    val flag: String,
    val notes: String,
    @c_2("updated_at")
    val updatedAt: String?,
    val answers: Map<String, Answer>
)
