/*
 * Draws the offline message as a full-width bar on the neutral_900 colour, with white 14sp centred
 * text. The colour, padding and string all come from app resources. The animated wrappers in the
 * reporting views show and hide this banner, and the preview here renders it alone.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R

@Composable
fun NoInternetBannerView() {
    // contentAlignment TopStart has no visible effect on the text, because the Text fills the
    // width and centres itself.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .background(colorResource(R.color.neutral_900), RectangleShape)
            .fillMaxWidth()
            .padding(dimensionResource(R.dimen.margin_16dp))
    ) {
        // A long message wraps inside the 16dp padding and each line stays centred.
        Text(
            text = stringResource(R.string.device_is_offline),
            color = colorResource(R.color.white),
            textAlign = TextAlign.Center,
            fontSize = 14.sp,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Preview(showBackground = true)
@Composable
fun NoInternetBannerViewPreview() {
    NoInternetBannerView()
}
