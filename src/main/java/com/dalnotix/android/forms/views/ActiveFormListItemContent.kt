/*
 * Builds the content of one row in the active forms lazy list, with a layout chosen by the kind of
 * ActiveFormsListItem. A header shows a title and a count, an item shows a form row that reports
 * clicks to onItemSelected, and the empty kind shows a placeholder message. Any other kind draws
 * nothing.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.R
import com.dalnotix.android.forms.api.ActiveFormsListItem
import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.home.EmptySectionBody
import theme.Dimensions

/**
 * Returns a lambda instead of drawing directly, so a lazy list can take it as item content. The
 * item and the callback are captured when the lambda is made, so a change to either needs a new
 * lambda.
 */
internal fun ActiveFormListItemContent(
    item: ActiveFormsListItem,
    onItemSelected: (FormSummary) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    when (val current = item) {
        is ActiveFormsListItem.Header ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) gives the title all the width the count does not use. The count
                // therefore stays at the row's end, and a long title wraps instead of pushing the
                // count out.
                Text(
                    text = stringResource(id = current.titleId),
                    modifier =
                        Modifier
                            .weight(1f)
                            .padding(16.dp),
                    style = MaterialTheme.typography.subtitle2.copy(fontWeight = FontWeight.Bold),
                )
                // The count is the format argument of R.string.workflows_count, so a count of 3
                // fills that string's placeholder with 3.
                Text(
                    text = stringResource(id = R.string.workflows_count, current.count),
                    modifier =
                        Modifier
                            .padding(16.dp),
                    style = MaterialTheme.typography.body1,
                    color = colorResource(id = R.color.neutral_600),
                )
            }
        is ActiveFormsListItem.Item ->
            FormItem(
                item = current.item,
                onClick = onItemSelected,
            )
        is ActiveFormsListItem.Empty ->
            Box(
                modifier =
                    Modifier
                        .padding(
                            start = Dimensions.horizontalPadding,
                            end = Dimensions.horizontalPadding,
                            bottom = 32.dp,
                        ),
            ) {
                EmptySectionBody(
                    message = stringResource(id = R.string.empty_section_message),
                )
            }
        else -> Unit
    }
}
