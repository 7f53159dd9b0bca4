/*
 * Draws every form summary as a selectable item and marks the one whose position equals the shared
 * selectedIndex state.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import com.dalnotix.android.forms.api.FormSummary

internal fun NewFormsListViewContent(
    formsList: List<FormSummary>,
    selectedIndex: MutableIntState,
): @Composable LazyItemScope.() -> Unit = {
    formsList.forEachIndexed { index, form ->
        val isSelected = selectedIndex.intValue == index
        // Keyed on the state and the position, so each row keeps one handler. A click writes the
        // row's index into selectedIndex, and the list recomposes with that row selected.
        val onItemSelected = remember(selectedIndex, index) { NewFormsListViewSelect(index, selectedIndex) }
        NewFormItem(
            item = form,
            selected = isSelected,
            onClick = onItemSelected,
        )
    }
}
