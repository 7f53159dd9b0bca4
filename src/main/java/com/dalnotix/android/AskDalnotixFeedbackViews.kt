/*
 * Compose views for rating an Ask Dalnotix response: a row shows the what-we-found subtitle and,
 * when asked to, a thumbs-down and thumbs-up pair. The pair is a scene target, so the intro
 * overlay can highlight it together with the feedback explanation text. Taps report a
 * RelevanceFeedback through the callback. The caller owns FeedbackState and passes it back in;
 * once a choice is set, both buttons are disabled and the chosen thumb is coloured.
 */
package com.dalnotix.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R
import com.dalnotix.android.intro.IntroStateHolder
import com.dalnotix.android.intro.SceneStyle
import com.dalnotix.android.intro.sceneTarget

/**
 * Both buttons accept taps only while enabled is true and feedbackState is still UNSET. Example:
 * after onClick(NEGATIVE), the caller passes NEGATIVE back in, both boxes become unclickable, and
 * only the thumbs-down turns red.
 */
@Composable
fun AskDalnotixFeedbackButtons(
    introSceneState: IntroStateHolder,
    enabled: Boolean,
    feedbackState: FeedbackState,
    onClick: (RelevanceFeedback) -> Unit,
) = Row(
    modifier = Modifier
        .wrapContentWidth()
        .sceneTarget(
            introSceneState,
            style = SceneStyle.default.copy(
                color = colorResource(id = R.color.action_300),
                alpha = 0.98f,
                shadowColor = Color.White
            ),
            { FeedbackIntroTextViews() }
        )
) {
    Box(
        modifier = Modifier
            .height(48.dp)
            .width(48.dp)
            .clickable(
                enabled = enabled && feedbackState == FeedbackState.UNSET
            ) { onClick(RelevanceFeedback.NEGATIVE) },
        contentAlignment = Alignment.Center,
    ) {
        // Red only for NEGATIVE; UNSET and POSITIVE both show the neutral icon.
        Image(
            imageVector = ImageVector.vectorResource(
                if (feedbackState == FeedbackState.NEGATIVE) {
                    R.drawable.thumb_down_red
                } else {
                    R.drawable.thumb_down_neutral
                }
            ),
            contentDescription = stringResource(R.string.thumbs_down)
        )
    }

    Box(
        modifier = Modifier
            .height(48.dp)
            .width(48.dp)
            .clickable(
                enabled = enabled && feedbackState == FeedbackState.UNSET
            ) { onClick(RelevanceFeedback.POSITIVE) },
        contentAlignment = Alignment.Center
    ) {
        // Green only for POSITIVE, mirroring the thumbs-down choice above.
        Image(
            imageVector = ImageVector.vectorResource(
                if (feedbackState == FeedbackState.POSITIVE) {
                    R.drawable.thumb_up_green
                } else {
                    R.drawable.thumb_up_neutral
                }
            ),
            contentDescription = stringResource(R.string.thumbs_up)
        )
    }
}

/**
 * Drawn by the intro scene next to the highlighted buttons: a bold 24sp heading over a 16sp hint.
 */
@Composable
private fun FeedbackIntroTextViews() = Column {
    Text(
        text = stringResource(R.string.relevant_response),
        color = Color.Black,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
    )
    Text(
        text = stringResource(R.string.tap_to_provide_feedback),
        color = Color.Black,
        fontSize = 16.sp,
    )
}

@Composable
fun WhatWeFoundRow(
    showButtons: Boolean,
    introSceneState: IntroStateHolder,
    enabled: Boolean,
    feedbackState: FeedbackState,
    onSelectFeedbackOption: (RelevanceFeedback) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 48dp height matches the button boxes, so the row keeps one height whether or not the
        // buttons are shown.
        AskDalnotixSubtitle(
            title = stringResource(R.string.what_we_found),
            Modifier
                .height(48.dp)
                .padding(vertical = 18.dp),
        )
        // Without buttons, SpaceBetween leaves the subtitle alone at the start of the row.
        if (showButtons) {
            AskDalnotixFeedbackButtons(
                introSceneState,
                enabled,
                feedbackState,
                onSelectFeedbackOption
            )
        }
    }
}
