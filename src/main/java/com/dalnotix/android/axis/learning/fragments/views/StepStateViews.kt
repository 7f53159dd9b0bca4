/*
 * Renders two fixed status badges for a learning step: one for awaiting sign-off and one for
 * completion. Each is an AssistChip with a leading icon and a single-line label. Both share the
 * same padding, text size, font and borderless style, and differ only in text, icon, colours and
 * corner shape. Neither takes parameters or reacts to clicks, so callers decide which one to
 * place.
 */
package com.dalnotix.android.axis.learning.fragments.views

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R

/**
 * Uses RectangleShape for square corners, unlike the rounded completion chip. The empty onClick
 * makes the chip a static label rather than an action.
 */
@Composable
fun AwaitingApprovalView() {
    // A long label is cut to one line with an ellipsis. The icon's null contentDescription leaves
    // the label text as the chip's only accessible description.
    AssistChip(
        onClick = { },
        label = {
            Text(
                text = stringResource(R.string.awaiting_sign_off),
                modifier = Modifier.padding(4.dp),
                color = colorResource(id = R.color.action_700),
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontFamily = FontFamily(Font(R.font.inter_medium))
            )
        },
        modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp),
        leadingIcon = {
            Icon(
                imageVector = Icons.Filled.Info,
                contentDescription = null,
                tint = colorResource(id = R.color.action_700)
            )
        },
        shape = RectangleShape,
        colors = AssistChipDefaults.assistChipColors(
            containerColor = colorResource(id = R.color.sign_off_awaiting_background)
        ),
        border = null
    )
}

@Preview
@Composable
fun AwaitingApprovalViewPreview() {
    AwaitingApprovalView()
}

/**
 * Mirrors AwaitingApprovalView's layout and typography, so a padding or font change in one needs
 * the same change here to keep the two badges aligned.
 */
@Composable
fun StepCompleteView() {
    AssistChip(
        onClick = { },
        label = {
            Text(
                text = stringResource(R.string.course_complete),
                modifier = Modifier.padding(4.dp),
                color = colorResource(id = R.color.step_complete_green_text),
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontFamily = FontFamily(Font(R.font.inter_medium))
            )
        },
        modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp),
        leadingIcon = {
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                tint = colorResource(id = R.color.step_complete_green_text)
            )
        },
        shape = RoundedCornerShape(30.dp),
        colors = AssistChipDefaults.assistChipColors(
            containerColor = colorResource(id = R.color.course_completed_background_green)
        ),
        border = null
    )
}

/**
 * Each preview renders its chip alone, since neither chip has inputs to vary.
 */
@Preview
@Composable
fun StepCompleteViewPreview() {
    StepCompleteView()
}
