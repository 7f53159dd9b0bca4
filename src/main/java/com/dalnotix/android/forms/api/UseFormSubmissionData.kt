/*
 * Gson maps one form submission from JSON into this class, renaming the snake_case keys; updatedAt
 * is the only field declared nullable.
 */
package com.dalnotix.android.forms.api

import com.google.gson.annotations.SerializedName

data class UseFormSubmissionData(
    val id: String,
    @SerializedName("form_id")
    val formId: String,
    val ip: String,
    @SerializedName("created_at")
    val createdAt: String,
    val status: String,
    val new: String,
    val flag: String,
    val notes: String,
    @SerializedName("updated_at")
    val updatedAt: String?,
    val answers: Map<String, Answer>
)
