/*
 * Click handler that writes a row's fixed position into the shared selection state.
 */
package com.dalnotix.android.forms.views

import androidx.compose.runtime.MutableIntState
import com.dalnotix.android.forms.api.FormSummary

internal class NewFormsListViewSelect(
    private val index: Int,
    private val selectedIndex: MutableIntState,
) : (FormSummary) -> Unit {
    override fun invoke(form: FormSummary) {
        // The clicked form is ignored.
        selectedIndex.intValue = index
    }
}
