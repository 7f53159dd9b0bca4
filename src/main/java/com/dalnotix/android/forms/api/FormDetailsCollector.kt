package com.dalnotix.android.forms.api

import com.dalnotix.android.forms.JotFormViewModel
import com.dalnotix.android.forms.api.FormResult
import com.dalnotix.android.forms.api.FullFormDetails
import kotlinx.coroutines.flow.FlowCollector

/**
 * Initializes an instance of [FormDetailsCollector] giving you access to the [JotFormViewModel].
 * On success the form summary is written to the database and its submissions are cached
 * by form id; errors are ignored.
 */
class FormDetailsCollector(
    private val viewModel: JotFormViewModel
) : FlowCollector<FormResult<FullFormDetails>> {
    override suspend fun emit(value: FormResult<FullFormDetails>) {
        // An error result changes nothing, so the earlier database row and cached submissions stay
        // as they were.
        when (value) {
            is FormResult.Success -> {
                val formSummary = value.data.formSummary
                viewModel.updateDatabase(formSummary)
                val submissions = value.data.formSubmissions
                // Keyed by form id, so a later result for the same form replaces its earlier
                // submissions.
                viewModel._allFormsSubmissionDetails[formSummary.formId] = submissions
            }
            is FormResult.Error -> {

            }
        }
    }
}
