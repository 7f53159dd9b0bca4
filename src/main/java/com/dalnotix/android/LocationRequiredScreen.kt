/*
 * Draws the location-disabled explanation text in a full-height box, centered, with horizontal
 * padding from the margin_48dp resource, in neutral_900 at 14sp semibold with a 20sp line height.
 * ComposeDialogFragment uses it as its whole content.
 */
package com.dalnotix.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R

@Composable
fun LocationRequiredScreen() {
    // The box fills only the height; its width follows its content and the parent.
    Box(
        modifier = Modifier.fillMaxHeight(),
    ) {
        Text(
            stringResource(R.string.location_disabled_explanation),
            modifier = Modifier
                .padding(horizontal = dimensionResource(R.dimen.margin_48dp))
                .align(Alignment.Center),
            color = colorResource(R.color.neutral_900),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 20.sp,
        )
    }
}
