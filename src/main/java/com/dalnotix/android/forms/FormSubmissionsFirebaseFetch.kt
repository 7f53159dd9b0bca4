package com.dalnotix.android.forms

import app.alnelor.AlneLorManager

internal class FormSubmissionsFirebaseFetch (
    private val repository: JotFormRepository,
    private val alneLor: AlneLorManager,
    private val userId: String,
    private val formId: String
) {
    /**
     * Keeps the user and form keys so the Firebase submission lookup runs as a call with no
     * arguments.
     */
    suspend fun fetch() = repository.getFirebaseSubmissionData(
        alneLor = alneLor,
        userId = userId,
        formId = formId
    )
}
