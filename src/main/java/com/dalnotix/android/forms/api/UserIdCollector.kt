package com.dalnotix.android.forms.api

import com.dalnotix.android.forms.JotFormViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Initializes an instance of [UserIdCollector] giving you access to the [JotFormViewModel].
 * Each collected user id triggers the loading of that user's active forms.
 * @see [FlowCollector]
 * @see [JotFormViewModel.loadUserActiveForms]
 */
class UserIdCollector(
    private val viewModel: JotFormViewModel
) : FlowCollector<String?> {
    /**
     * A null id is passed straight to loadUserActiveForms, since this collector does no check of
     * its own.
     */
    override suspend fun emit(value: String?) {
        viewModel.loadUserActiveForms(value)
    }
}
