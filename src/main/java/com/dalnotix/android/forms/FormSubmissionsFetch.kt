/*
 * Keeps the form, API key and team identifiers so one suspending call can later run the
 * repository's submissions-details request.
 */
package com.dalnotix.android.forms

internal class FormSubmissionsFetch (
    private val repository: JotFormRepository,
    private val formId: String,
    private val apiKey: String,
    private val teamId: String
) {
    suspend fun fetch() = repository.getFormSubmissionsDetails(
        formId = formId,
        apiKey = apiKey,
        teamId = teamId
    )
}
