package com.dalnotix.android.forms.api

import com.dalnotix.android.forms.JotFormViewModel
import com.dalnotix.android.forms.room.UserForm
import com.dalnotix.android.forms.utils.getUserFormSummary
import kotlinx.coroutines.flow.FlowCollector

/**
 * Initializes an instance of [InstancesCollector] giving you access to the [JotFormViewModel].
 * This takes the current observed list of the user's [UserForm]
 * and propagates it back out as a list of [FormSummary] for the UI layer to access more easily.
 * @see [UserForm]
 * @see [FormSummary]
 * @see [getUserFormSummary]
 */
class InstancesCollector(
    private val viewModel: JotFormViewModel
) : FlowCollector<List<UserForm>?> {
    override suspend fun emit(value: List<UserForm>?) {
        // This does the same conversion as AssignedFormsCollector but writes _userFormInstances,
        // overwriting the previous value on each emission.
        viewModel._userFormInstances.value = value.getUserFormSummary()
    }
}
