/*
 * Builds a Compose screen for giving negative feedback on an answer by picking one reason from a
 * fixed list, with an optional free-text field. The selected reason, the extra text and the
 * enabled flag all come from the caller, and every change is reported back through callbacks, so
 * the caller must feed new values back in for the UI to update. NegativeFeedbackScreen supplies
 * the theme, top bar and submit button. FeedbackLayout stacks the title, description, the reason
 * rows built by ReasonsList and FeedbackReasonItem, and the text field when needed. One isEnabled
 * flag disables every input together.
 */
package com.dalnotix.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.reporting.reportingViews.NoInternetBannerView
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import theme.AppTheme

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NegativeFeedbackScreen(
    horizontalPadding: Dp,
    isEnabled: Boolean,
    selectedReason: FeedbackReason?,
    otherText: String,
    setOtherText: (String) -> Unit,
    onSelectReasonOption: (FeedbackReason) -> Unit,
    onSubmit: () -> Unit,
    onClose: () -> Unit
) {
    AppTheme {
        // Sends the system back gesture to onClose, so back and the close icon leave the screen
        // the same way instead of using the default back behaviour.
        BackHandler { onClose() }
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                        }
                    },
                    modifier = Modifier.withShadow(),
                    navigationIcon = {
                        IconButton(onClick = onClose) {
                            Icon(Icons.Default.Close, contentDescription = "Close", tint = MaterialTheme.colorScheme.onSurface)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
                )
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // Shown only while isEnabled is false; the same flag also disables the reason
                // rows, the text field and the submit button.
                if (!isEnabled) NoInternetBannerView()

                // weight(1f) makes the layout take all height left over after the banner and
                // button, which keeps the submit button pinned to the bottom.
                FeedbackLayout(
                    isEnabled = isEnabled,
                    selectedReason = selectedReason,
                    modifier = Modifier
                        .padding(horizontal = horizontalPadding)
                        .weight(1f),
                    onSelectReasonOption = onSelectReasonOption,
                    otherText = otherText,
                    setOtherText = setOtherText
                )

                // Until a reason is chosen there is nothing to submit, so the button is not
                // composed at all. Once shown it stays visible and is only greyed out when
                // isEnabled is false.
                if (selectedReason != null) {
                    SubmitButton(isEnabled = isEnabled, onSubmitButtonClick = onSubmit)
                }
            }
        }
    }
}

@Composable
fun FeedbackLayout(
    isEnabled: Boolean,
    selectedReason: FeedbackReason?,
    modifier: Modifier = Modifier,
    onSelectReasonOption: (FeedbackReason) -> Unit,
    otherText: String,
    setOtherText: (String) -> Unit
) {
    // Scrolls inside the weighted area so the list and the text field stay reachable on short
    // screens; rememberScrollState keeps the position across recompositions.
    Column(modifier = modifier.verticalScroll(rememberScrollState())) {
        FeedbackTitle(
            title = stringResource(R.string.unhelpful),
            modifier = Modifier.padding(top = 24.dp)
        )
        FeedbackDescription(
            description = stringResource(R.string.unhelpful_description),
            modifier = Modifier.padding(vertical = 16.dp)
        )
        ReasonsList(
            isEnabled = isEnabled,
            modifier = Modifier,
            selectedReason = selectedReason,
            setReason = onSelectReasonOption
        )
        // Only OTHER asks for extra details. Switching to another reason hides the field but does
        // not clear otherText here; the caller still holds that value.
        if (selectedReason == FeedbackReason.OTHER) {
            AskDalnotixSubtitle(
                title = stringResource(R.string.additional_details),
                modifier = Modifier.padding(vertical = 24.dp)
            )
            AskDalnotixFeedbackTextField(
                enabled = isEnabled,
                text = otherText,
                modifier = Modifier.padding(vertical = 8.dp),
                setText = setOtherText
            )
        }
    }
}

/**
 * Bold large title text using the surface colour, placed by the caller's modifier.
 */
@Composable
fun FeedbackTitle(title: String, modifier: Modifier = Modifier) {
    Text(
        text = title,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge
    )
}

/**
 * Body text in the same colour as the title but normal weight and a smaller style.
 */
@Composable
fun FeedbackDescription(description: String, modifier: Modifier = Modifier) {
    Text(
        text = description,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.Normal,
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * The same modifier is applied to every row, so a size or padding passed here repeats on each
 * reason.
 */
@Composable
fun ReasonsList(
    isEnabled: Boolean,
    modifier: Modifier,
    selectedReason: FeedbackReason?,
    setReason: (FeedbackReason) -> Unit
) {
    // Rows follow the enum's declaration order, and any new FeedbackReason constant gets a row
    // automatically, so it must also provide a labelResId.
    FeedbackReason.values().forEach { reason ->
        FeedbackReasonItem(
            modifier = modifier,
            isEnabled = isEnabled,
            reason = reason,
            selectedReason = selectedReason,
            onClick = setReason
        )
    }
}

@Composable
fun FeedbackReasonItem(
    modifier: Modifier,
    isEnabled: Boolean,
    reason: FeedbackReason,
    selectedReason: FeedbackReason?,
    onClick: (FeedbackReason) -> Unit
) {
    // The already selected reason can't be clicked again
    val isSelectable = isEnabled && (reason != selectedReason)
    // clickable comes before padding, so the top padding is part of the touch area. For example,
    // with selectedReason = OTHER the OTHER row ignores taps while every other row still calls
    // onClick with its own reason.
    Column(
        modifier = modifier
            .clickable(enabled = isSelectable) { onClick(reason) }
            .padding(top = 6.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(stringResource(reason.labelResId), fontSize = 18.sp)
            // Marks the current choice. When selectedReason is null, no row shows a check.
            if (reason == selectedReason) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = "check",
                    tint = colorResource(R.color.action_800)
                )
            }
        }
        // Drawn at 20% opacity below every row, including the last, to separate the items.
        Divider(
            modifier = Modifier.padding(top = 9.dp),
            thickness = 1.dp,
            color = colorResource(R.color.neutral_900).copy(alpha = 0.2f)
        )
    }
}

/**
 * Full-width, 50dp-tall square button using the same action colour as the selection check mark.
 */
@Composable
fun SubmitButton(
    isEnabled: Boolean,
    onSubmitButtonClick: () -> Unit
) {
    // When isEnabled is false the click is ignored and onSubmitButtonClick is never called.
    Button(
        onClick = { onSubmitButtonClick() },
        modifier = Modifier.fillMaxWidth().height(50.dp),
        enabled = isEnabled,
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = colorResource(R.color.action_800),
            contentColor = androidx.compose.ui.graphics.Color.White
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        Text(
            text = stringResource(R.string.submit_feedback),
            color = Color.White,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
