/*
 * Holds one form's listing data: identifiers, title, team, optional timestamps, submission id and
 * count, FormType status, progress value and detail strings.
 */
package com.dalnotix.android.forms.api

/**
 * Only databaseId has a default value (null), so callers may omit it; every other field, nullable
 * or not, must be passed.
 */
data class FormSummary(
    val formId: String,
    val title: String,
    val teamId: String,
    val createdAt: String?,
    val lastSubmission: String?,
    val lastSaved: String?,
    val submissionId: String?,
    val submissionCount: Int,
    val formType: FormType,
    val progressValue: Float,
    val formDetails: String,
    val databaseId: Long? = null,
    val submissionPermission: String?,
    val calculationsConditions: String,
)
