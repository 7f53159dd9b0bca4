/*
 * Shows a placeholder message for a section that has no content, as one full-width, start-aligned
 * line of muted body text.
 */
package com.dalnotix.android.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.res.colorResource
import com.dalnotix.android.axis.R

@Composable
fun EmptySectionBody(message: String) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // Uses bodyMedium in neutral_600, the same muted color as the alert date lines. Callers
        // pass text that is already resolved.
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium.copy(color = colorResource(R.color.neutral_600)),
        )
    }
}
