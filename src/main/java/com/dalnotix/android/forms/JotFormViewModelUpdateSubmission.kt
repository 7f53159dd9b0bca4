/*
 * Sets the submission id on the user's assigned form matching the summary's form id and saves it;
 * a null or unmatched form writes nothing.
 */
package com.dalnotix.android.forms

import com.dalnotix.android.forms.api.FormSummary

internal suspend fun JotFormViewModel.updateSubmissionIdForm(
    form: FormSummary?,
    submissionId: String
) {
    form?.formId?.let { formId ->
        dao.getUserAssignedForm(userId = userId, formId = formId)
            ?.copy(submissionId = submissionId)
            ?.let { updatedForm ->
                dao.insertUser(updatedForm)
            }
    }
}
