/*
 * Deletes the stored form row by its database id; a null form or id does nothing.
 */
package com.dalnotix.android.forms

import com.dalnotix.android.forms.api.FormSummary

internal suspend fun JotFormViewModel.deleteSubmissionForm(form: FormSummary?) {
    form?.databaseId?.let { databaseId ->
        dao.deleteForm(databaseId)
    }
}
