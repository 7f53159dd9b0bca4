/*
 * Lays out a home screen section header as one row, with the title on the left in the headline
 * style and a text button labelled by SectionViewAll on the right. The caller's seeAllEnabled
 * decides whether the button can be pressed, and onViewAllClick runs when it is.
 */
package com.dalnotix.android.home.common

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R

@Composable
fun HomeScreenSectionHeader(
    modifier: Modifier = Modifier,
    title: String,
    seeAllEnabled: Boolean,
    onViewAllClick: () -> Unit,
) {
    Row(
        modifier = modifier
    ) {
        Text(
            title,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(vertical = 8.dp),
            lineHeight = 24.sp,
            style = MaterialTheme.typography.headlineSmall
        )
        // The weighted spacer takes all the width the title and button leave over, so the button
        // sits at the far end of the row.
        Spacer(Modifier.weight(1f))
        TextButton(
            onViewAllClick,
            modifier = Modifier.alignBy(FirstBaseline),
            enabled = seeAllEnabled,
            colors = ButtonDefaults.textButtonColors(
                contentColor = MaterialTheme.colorScheme.primary
            )
        ) {
            SectionViewAll()
        }
    }
}

@Composable
private fun SectionViewAll() {
    // Uses the same 24.sp line height as the header title.
    Text(
        stringResource(R.string.home_see_all),
        lineHeight = 24.sp,
        style = MaterialTheme.typography.labelLarge
    )
}
