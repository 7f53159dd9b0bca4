/*
 * Builds the home screen header: a bold greeting above a grey search bar with a magnifier icon and
 * a hint string. SearchViewSection is the entry point. It chooses its horizontal padding from
 * DeviceInfo.isTablet(), stacks GreetingMessage over DisplaySearchView in a white column, and
 * passes enabled and onClick down to the bar. The bar has no text input, so a tap only runs
 * onClick, and only while enabled is true.
 */
package com.dalnotix.android.home

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R
import device.DeviceInfo

@Composable
fun DisplaySearchView(
    @StringRes searchHint: Int = R.string.home_search_hint,
    enabled: Boolean,
    onClick: () -> Unit = {},
) {
    DeviceInfo.isTablet()

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp)
            .clickable(enabled = enabled, onClick = onClick)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(colorResource(id = R.color.neutral_200), RectangleShape),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.padding(
                    horizontal = dimensionResource(R.dimen.margin_8dp),
                    vertical = dimensionResource(R.dimen.margin_8dp)
                )
            ) {
                // The content description is null because the hint text next to the icon already
                // says what the bar is for.
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = null,
                    tint = colorResource(id = R.color.neutral_400)
                )
            }
            val hint = stringResource(searchHint)
            val hintColor = colorResource(id = R.color.neutral_600)
            Text(
                hint,
                modifier = Modifier.padding(vertical = dimensionResource(R.dimen.margin_8dp)),
                color = hintColor
            )
        }
    }
}


@Composable
fun GreetingMessage(
    greetingMessage : String,
) {
    val isTablet = DeviceInfo.isTablet()

    Row(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(
            text = greetingMessage,
            fontSize = if (isTablet) 16.sp else 24.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Renders the section with a fixed greeting and enabled set to false, so taps on the bar do
 * nothing.
 */
@Composable
fun SearchSectionPreview() {
    SearchViewSection(
        greetingMessage = "Good Morning, Peter Parker",
        enabled = false,
        onClick = {},
    )
}


/**
 * Passes the same arguments as SearchSectionPreview, so any tablet difference comes only from
 * DeviceInfo.isTablet() on the rendering device.
 */
@Composable
fun SearchSectionPreviewForTablet() {
    SearchViewSection(
        greetingMessage = "Good Morning, Peter Parker",
        enabled = false,
        onClick = {},
    )
}

@Composable
fun SearchViewSection(
    greetingMessage : String,
    enabled: Boolean,
    onClick: () -> Unit = {},
) {
    val isTablet = DeviceInfo.isTablet()
    // On a tablet each side gets 19dp, and on a phone each side gets 32dp.
    val horizontalPadding = if(isTablet) 19.dp else 32.dp

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RectangleShape)
            .padding(start = horizontalPadding, 16.dp, end = horizontalPadding)
    ) {
        GreetingMessage(
            greetingMessage = greetingMessage,
        )
        // searchHint is left out, so the bar shows R.string.home_search_hint.
        DisplaySearchView(
            enabled = enabled,
            onClick = onClick,
        )
    }
}
