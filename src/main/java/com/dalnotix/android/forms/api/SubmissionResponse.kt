/*
 * Wraps a single non-null submissionID string taken from a submission response.
 */
package com.dalnotix.android.forms.api

data class SubmissionResponse(val submissionID: String)
