/*
 * Pairs one FormSummary with a list of UseFormSubmissionData entries.
 */
package com.dalnotix.android.forms.api

data class FullFormDetails(
    val formSummary: FormSummary,
    val formSubmissions: List<UseFormSubmissionData>
)
