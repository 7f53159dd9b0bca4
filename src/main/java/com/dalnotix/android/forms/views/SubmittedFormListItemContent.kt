/*
 * Wraps a submitted form row as lazy-list item content and passes onItemSelected to the row as its
 * click handler.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalnotix.android.forms.api.FormSummary

internal fun SubmittedFormListItemContent(
    summary: FormSummary,
    onItemSelected: (FormSummary) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    SubmittedFormItem(
        item = summary,
        onClick = onItemSelected,
    )
}
