/*
 * Pairs a nullable editSubmission string with a nullable list of FormWithAnswers.
 */
package com.dalnotix.android.forms.api

data class SubmissionsFilesData (
    val editSubmission: String?,
    val answers: List<FormWithAnswers>?,
)
