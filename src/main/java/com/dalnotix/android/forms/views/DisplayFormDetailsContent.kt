/*
 * Chooses the content of a form's detail view. A submitted form that is not being edited is shown
 * read-only with its last submission. Every other case shows the editable form, with its inputs
 * wired to the given callbacks.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.forms.api.FormWithAnswers

internal fun DisplayFormDetailsContent(
    isSubmittedForm: Boolean,
    editSubmittedForm: Boolean,
    jotFormData: List<FormWithAnswers>?,
    selectedForm: FormSummary,
    onCollapseClicked: (String, Boolean) -> Unit,
    addAnswer: (List<FormWithAnswers>, Boolean) -> Unit,
    deviceConnected: Boolean,
    onWidgetClicked: (String, List<FormWithAnswers>) -> Unit,
    sheetCodeState: NetworkState?,
    resetCodeState: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    if (isSubmittedForm && !editSubmittedForm) {
        DisplaySubmittedJotForm(
            data = jotFormData,
            lastSubmission = selectedForm.lastSubmission,
        )
    } else {
        // remember keyed on addAnswer keeps one wrapper across recompositions, so DisplayJotForm
        // gets the same callback until addAnswer itself changes. The wrapper always sends false as
        // the second argument.
        val onAddAnswer = remember(addAnswer) { DisplayFormDetailsAddAnswer(addAnswer) }
        DisplayJotForm(
            // The inputs answer in this branch: a submitted form reaches it only while it is edited.
            isSubmittedForm = false,
            data = jotFormData,
            onCollapseClicked = onCollapseClicked,
            addAnswer = onAddAnswer,
            deviceConnected = deviceConnected,
            onWidgetClicked = onWidgetClicked,
            sheetCodeState = sheetCodeState,
            resetCodeState = resetCodeState,
        )
    }
}
