/*
 * Draws the featured-content mark-as-read button, picking a full-width phone layout or a padded,
 * content-width tablet layout from the isPhone flag. Both layouts share one color set and one
 * content composable, so the enabled and disabled looks match across devices. When enabled, the
 * button shows a check icon beside the mark-as-read label. When disabled, it shows only the
 * marked-as-read label on a lighter gray container. Four previews render each layout in both
 * states.
 */
package com.dalnotix.android.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.R
import theme.AppTheme

/**
 * Only the tablet branch uses modifier; the phone button ignores it and always fills the available
 * width.
 */
@Composable
fun FeaturedContentActionButton(
    enabled: Boolean,
    isPhone: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    if (isPhone) {
        MarkAsReadPhoneButton(enabled, onClick)
    } else {
        MarkAsReadTabletButton(modifier, enabled, onClick)
    }
}

@Composable
private fun MarkAsReadTabletButton(
    modifier: Modifier,
    enabled: Boolean,
    onClick: () ->
    Unit
) {
    val colors = markAsReadButtonColors()

    // Tablet: the caller's modifier gets 12 dp of vertical padding and shrinks to its content
    // width, and the corners are rounded at 28 dp.
    Button(
        onClick = onClick,
        modifier = modifier
            .padding(vertical = 12.dp)
            .wrapContentWidth(),
        enabled = enabled,
        shape = RoundedCornerShape(28.dp),
        colors = colors
    ) {
        MarkAsReadButtonContent(enabled)
    }
}

@Composable
private fun MarkAsReadPhoneButton(enabled: Boolean, onClick: () -> Unit) {
    val colors = markAsReadButtonColors()

    // Phone: no shape is passed, so the Material 3 default button shape applies.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        colors = colors

    ) {
        MarkAsReadButtonContent(enabled)
    }
}

/**
 * Runs inside the Button's row content, so the icon sits left of the label with 8 dp between them.
 */
@Composable
private fun MarkAsReadButtonContent(enabled: Boolean) {
    // The icon is dropped when disabled, so the disabled state shows the label alone.
    if (enabled) {
        Image(
            painter = painterResource(id = R.drawable.icon_check_med),
            contentDescription = null,
            modifier = Modifier.padding(end = 8.dp)
        )
    }
    Text(
        text = stringResource(
            if (enabled) R.string.mark_as_read
            else R.string.marked_as_read
        )
    )
}

@Composable
private fun markAsReadButtonColors(): ButtonColors {
    // The disabled content color reuses the enabled container green, so a disabled label reads
    // green on gray instead of the default faded tint.
    val colors = ButtonDefaults.buttonColors(
        containerColor = colorResource(id = R.color.green_assign_course),
        contentColor = MaterialTheme.colorScheme.onPrimary,
        disabledContainerColor = colorResource(id = R.color.featured_content_lighter_gray),
        disabledContentColor = colorResource(id = R.color.green_assign_course)
    )
    return colors
}

/**
 * Passes false for enabled, showing the disabled marked-as-read look on a phone-sized canvas.
 */
@Preview(name = "Phone", widthDp = 414, heightDp = 896)
@Composable
fun FeaturedContentActionButtonPhonePreview() {
    AppTheme {
        FeaturedContentActionButton(
            false,
            true,
            Modifier
        ) {}
    }
}

/**
 * Disabled state with isPhone false, so the tablet branch with its padding and rounded shape is
 * previewed.
 */
@Preview(name = "Tablet", widthDp = 1024, heightDp = 1366)
@Composable
fun FeaturedContentActionButtonPreview() {
    AppTheme {
        FeaturedContentActionButton(
            false,
            false,
            Modifier
        ) {}
    }
}

/**
 * Enabled phone state, showing the check icon and the mark-as-read label across the full width.
 */
@Preview(name = "Phone", widthDp = 414, heightDp = 896)
@Composable
fun FeaturedContentActionButtonEnabledPhonePreview() {
    AppTheme {
        FeaturedContentActionButton(
            true,
            true,
            Modifier
        ) {}
    }
}

/**
 * Enabled tablet state, showing the icon and label in the content-width rounded button.
 */
@Preview(name = "Tablet", widthDp = 1024, heightDp = 1366)
@Composable
fun FeaturedContentActionButtonEnabledPreview() {
    AppTheme {
        FeaturedContentActionButton(
            true,
            false,
            Modifier
        ) {}
    }
}
