/*
 * Saves form details to the local database. A new started-form row is inserted when there is no id
 * or the form type is not STARTED; otherwise the existing row is reloaded and updated. For new
 * rows, the selected form summary supplies the title, submission count, permission, creation time
 * and team. Save completion is signalled only when the user pressed save.
 */
package com.dalnotix.android.forms

import com.dalnotix.android.forms.api.ConditionItem
import com.dalnotix.android.forms.api.FormType
import com.dalnotix.android.forms.room.UserForm
import com.dalnotix.android.forms.utils.getCurrentDateForWorkFlow
import com.dalnotix.android.forms.utils.getSummary
import com.dalnotix.android.forms.utils.toJsonString

internal suspend fun JotFormViewModel.saveFormData(
    id: Long?,
    type: FormType,
    formId: String,
    submissionId: String?,
    formDetailsString: String,
    calculations: List<ConditionItem>,
    saveClicked: Boolean
) {
    if (id == null || type != FormType.STARTED) {
        val form = UserForm(
            userId = userId,
            formType = FormType.STARTED,
            formId = formId,
            submissionId = null,
            formDetails = formDetailsString,
            formTitle = _selectedForm.value?.title ?: "",
            calculations = calculations.toJsonString(),
            submissionCount = _selectedForm.value?.submissionCount ?: 0,
            submissionPermission = _selectedForm.value?.submissionPermission,
            createdAt = _selectedForm.value?.createdAt,
            teamId = _selectedForm.value?.teamId.orEmpty()
        )
        val rowId = dao.insertUser(form)
        // Puts the generated row id on the selected summary.
        _selectedForm.value = form.copy(id = rowId).getSummary()
    } else {
        val existingForm = dao.getUserForm(userId, formId, id, submissionId)
        val updatedForm = existingForm?.copy(
            savedTime = getCurrentDateForWorkFlow(),
            submissionId = submissionId,
            formDetails = formDetailsString,
            teamId = existingForm.teamId.ifEmpty {
                _selectedForm.value?.teamId.orEmpty()
            }
        )
        // When no matching row exists, nothing is written.
        updatedForm?.let { dao.insertUser(it) }
    }
    if (saveClicked) {
        _saveCompleted.value = true
    }
}
