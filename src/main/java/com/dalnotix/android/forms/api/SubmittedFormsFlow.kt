package com.dalnotix.android.forms.api

import com.dalnotix.android.forms.api.FormSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow decorator that maps a [Flow]<[List]<[FormSummary]>> to only submitted forms.
 */
class SubmittedFormsFlow(
    private val upstream: Flow<List<FormSummary>>
) : Flow<List<FormSummary>> {
    override suspend fun collect(collector: FlowCollector<List<FormSummary>>) {
        // Each call collects upstream anew through a fresh SubmittedFormsCollector, so collectors
        // share nothing.
        upstream.collect(SubmittedFormsCollector(collector))
    }
}
