package com.dalnotix.android.forms.api

import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.forms.api.FormType
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that maps active forms with at least one submission to a submitted FormSummary.
 */
class SubmittedFormsCollector(
    private val downstream: FlowCollector<List<FormSummary>>
) : FlowCollector<List<FormSummary>> {
    override suspend fun emit(value: List<FormSummary>) {
        // Forms with a zero count are dropped. For example, counts [0, 2] keep only the second,
        // retyped as SUBMITTED.
        val submitted = value.filter { it.submissionCount > 0 }.map { form ->
            form.copy(formType = FormType.SUBMITTED)
        }
        // An empty result is still emitted.
        downstream.emit(submitted)
    }
}
