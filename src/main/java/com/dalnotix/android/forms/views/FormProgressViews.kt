/*
 * Renders one row with a title, a circular progress ring and a percentage label, all driven by one
 * fractional progress value. The ring takes the fraction as it is, while the colour lookup and the
 * label work on the value scaled by 100, so the code expects a fraction such as 0.42 rather than
 * 42.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.progressSemantics
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource

import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.compose.CircularProgressIndicator
import com.dalnotix.android.axis.learning.reporting.getProgressColor
import com.dalnotix.android.forms.utils.getProgressIntValue

@Composable
fun DisplayFormProgressView(progressValue: Float, title: String) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier.padding(
                horizontal = 16.dp,
                vertical = 8.dp,
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives the title all the width left once the ring and label are measured,
            // so a long title narrows instead of pushing them off the row.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = colorResource(id = R.color.neutral_900),
                style = MaterialTheme.typography.bodyLarge,
            )
            // The colour lookup gets the percentage, so 0.42 becomes 42f, and colorResource turns
            // the resource id it returns into a colour.
            CircularProgressIndicator(
                progress = progressValue,
                modifier = Modifier
                    .progressSemantics()
                    .size(32.dp)
                    .padding(start = 8.dp),
                color = getProgressColor(100 * progressValue).let { resId ->
                    colorResource(resId)
                },
            )
            // For 0.42, 42f goes through getProgressIntValue, and coerceIn then clamps the result
            // so an out-of-range value shows as 0 or 100.
            Text(
                text = stringResource(
                    R.string.manager_detail_item_progress_text,
                    (progressValue * 100).let { getProgressIntValue(it) }.coerceIn(0, 100),
                ),
                modifier = Modifier.padding(start = 4.dp),
                style = MaterialTheme.typography.bodySmall.copy(
                    color = colorResource(R.color.neutral_600)
                ),
            )
        }
    }
}
