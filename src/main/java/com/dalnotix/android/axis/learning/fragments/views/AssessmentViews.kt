/*
 * Renders an assessment step in Compose. It shows either a summary layout with header, open button
 * and completion controls, or an embedded inkdoc view when hideWebView is false.
 * DisplayAssessmentStepUi emits the completion-state handler first, then branches, and the summary
 * branch picks a phone or tablet open button from isPhone. Completion progress arrives as a
 * NetworkState: RUNNING shows a loader, SUCCESS calls onStepCompletion, and FAILED shows a toast.
 * Both open buttons stay visually active and drop taps themselves while buttonEnabled is false.
 */
package com.dalnotix.android.axis.learning.fragments.views

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.Status
import com.dalnotix.android.axis.learning.fragments.views.utils.StepButtonType
import com.dalnotix.android.axis.learning.fragments.views.utils.getButtonColor
import com.dalnotix.android.axis.learning.fragments.views.utils.getButtonText
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.api.CourseAssignmentStep
import com.dalnotix.api.InkdocLinkUrlData
import app.liveview.InkdocViewData
import kotlin.reflect.KFunction1

/**
 * Read only by the tablet open button's outlined shape.
 */
private const val ROUND_CORNER_SHAPE = 20

/**
 * Most parameters are only forwarded to DisplayLinkInkdoc, and the assessmentStep, button and
 * stepsCount parameters only affect the hideWebView branch. For example, hideWebView true, a null
 * completion timestamp and markCompleteButtonEnabled false give the header, the open button and a
 * disabled mark-complete button.
 */
@Composable
fun DisplayAssessmentStepUi(
    isPhone: Boolean,
    hideWebView: Boolean,
    assessmentStep: CourseAssignmentStep,
    deviceConnected: Boolean,
    stepsCount: String,
    onOpenButtonClicked: () -> Unit,
    onMarkCompleteButtonClicked: () -> Unit,
    data: InkdocLinkUrlData?,
    inkdocData: InkdocViewData?,
    inkdocUrl: String,
    getCookieForUrl: (String) -> String,
    scrollState: ScrollState,
    setSelectedExhibitId: (String) -> Unit,
    selectedExhibitId: String?,
    getExhibitUrl: KFunction1<String, String>,
    viewExternalLink: (String) -> Unit,
    inkdocExists: Boolean,
    stepCompletionState: NetworkState?,
    onStepCompletion: () -> Unit,
    markCompleteButtonEnabled: Boolean,
    onShowCustomView: (Boolean) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        // Emitted ahead of both branches, so completion state is handled whichever layout is
        // showing.
        HandleAssessmentLoadingView(
            stepCompletionState = stepCompletionState,
            onStepCompletion = onStepCompletion
        )

        if (hideWebView) {
            DisplayStepHeaderView(
                description = assessmentStep.description,
                estimatedTimeInMinutes = assessmentStep.estimatedTimeInMinutes,
                stepsCount = stepsCount
            )
            // deviceConnected becomes buttonEnabled, so taps on the open button do nothing while
            // no device is connected.
            InkdocOpenButtonView(
                isPhone = isPhone,
                buttonEnabled = deviceConnected,
                onClick = onOpenButtonClicked
            )
            // A null assignee completion timestamp means the step is still open, so the
            // mark-complete button is offered. Any timestamp swaps it for the completed view.
            if (assessmentStep.assigneeCompletionTimestamp == null) {
                // The weight makes this spacer absorb the leftover column height, pushing the
                // mark-complete button toward the bottom.
                Spacer(
                    modifier = Modifier
                        .height(16.dp)
                        .weight(1f)
                )
                // Enabled state is the inverse mapping, so markCompleteButtonEnabled false yields
                // disableButton true.
                StepActionButton(
                    disableButton = !markCompleteButtonEnabled,
                    isPhone = isPhone,
                    buttonText = StepButtonType.MARK_COMPLETE_BUTTON.getButtonText(),
                    buttonColor = StepButtonType.MARK_COMPLETE_BUTTON.getButtonColor(),
                    onClick = onMarkCompleteButtonClicked
                )
            } else {
                StepCompleteView()
            }
        } else {
            DisplayLinkInkdoc(
                isPhone = isPhone,
                data = data,
                inkdocData = inkdocData,
                inkdocUrl = inkdocUrl,
                getCookieForUrl = getCookieForUrl,
                scrollState = scrollState,
                deviceConnected = deviceConnected,
                modifier = Modifier,
                setSelectedExhibitId = setSelectedExhibitId,
                selectedExhibitId = selectedExhibitId,
                getExhibitUrl =  getExhibitUrl,
                viewExternalLink = viewExternalLink,
                inkdocExists = inkdocExists,
                onShowCustomView = onShowCustomView,
            )
        }
    }
}

/**
 * A null state, or any status other than RUNNING, SUCCESS or FAILED, renders nothing and triggers
 * no callback.
 */
@Composable
fun HandleAssessmentLoadingView(
    stepCompletionState: NetworkState?,
    onStepCompletion: () -> Unit
) {
    // The safe call makes a null stepCompletionState fall through to the empty else branch.
    when (stepCompletionState?.status) {
        Status.RUNNING -> {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                DisplayLoadingView()
            }
        }
        Status.SUCCESS -> {
            // Run once the composition is applied: leaving the step disposes this composition.
            LaunchedEffect(stepCompletionState) { onStepCompletion() }
        }
        Status.FAILED -> {
            // Context and the message are read during composition because the LaunchedEffect body
            // is not composable.
            val context = LocalContext.current
            val error = stringResource(R.string.common_error_message)
            // Keyed on the state object, so the toast shows once per new FAILED state rather than
            // on every recomposition.
            LaunchedEffect(stepCompletionState) {
                Toast.makeText(
                    context,
                    error,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        else -> {}
    }
}

/**
 * Both variants take the same enabled flag and callback, so callers switch layout through isPhone
 * alone.
 */
@Composable
fun InkdocOpenButtonView(
    isPhone: Boolean,
    buttonEnabled: Boolean,
    onClick: () -> Unit
) {
    if (isPhone) {
        OpenButtonPhoneView(
            buttonEnabled = buttonEnabled,
            onClick = onClick
        )
    } else {
        OpenButtonTabletView(
            buttonEnabled = buttonEnabled,
            onClick = onClick
        )
    }
}


@Composable
fun OpenButtonPhoneView(
    buttonEnabled: Boolean,
    onClick: () -> Unit
) {
    // Keyed on both inputs so the lambda is rebuilt when either changes. A stale lambda would keep
    // checking the old enabled flag. Button gets no enabled argument, so it keeps its active look
    // and a tap while buttonEnabled is false is silently dropped.
    val onClickAction = remember(buttonEnabled, onClick) {
        {
            if (buttonEnabled) {
                onClick()
            }
        }
    }
    // Padding sets start, top and end from dimension resources and leaves no bottom padding.
    Button(
        onClick = onClickAction,
        modifier = Modifier.padding(
            start = dimensionResource(R.dimen.course_step_margin_horizontal),
            top = dimensionResource(R.dimen.course_step_duration_top),
            end = dimensionResource(R.dimen.course_step_margin_horizontal)
        ),
        colors = ButtonDefaults.buttonColors(
            containerColor = colorResource(R.color.action_800),
        )
    ) { ComposableSingletonsAssessmentViewsKt.lambda_1(this) }
}

/**
 * Previews only the enabled state with a no-op click.
 */
@Preview
@Composable
fun OpenButtonPhoneViewPreview() {
    OpenButtonPhoneView(
        buttonEnabled = true,
        onClick = {},
    )
}

/**
 * Draws the outlined open button between two faint full-width dividers. The first divider has more
 * top padding (50.dp) than the button and the second divider (32.dp each).
 */
@Composable
fun OpenButtonTabletView(
    buttonEnabled: Boolean,
    onClick: () -> Unit
) {
    // The divider colour is neutral_600 at 20% alpha, and the same colour is used again below the
    // button.
    Divider(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 50.dp),
        thickness = 1.dp,
        color = colorResource(R.color.neutral_600).copy(alpha = 0.2f)
    )
    // Same guard as the phone button: taps only reach onClick while buttonEnabled is true.
    val onClickAction = remember(buttonEnabled, onClick) {
        {
            if (buttonEnabled) {
                onClick()
            }
        }
    }
    OutlinedButton(
        onClick = onClickAction,
        modifier = Modifier.padding(
            start = dimensionResource(R.dimen.course_step_margin_horizontal),
            top = 32.dp,
            end = dimensionResource(R.dimen.course_step_margin_horizontal)
        ),
        // Corner radius as a percentage of the button size
        shape = RoundedCornerShape(ROUND_CORNER_SHAPE),
        border = BorderStroke(2.dp, colorResource(R.color.action_800)),
    ) { ComposableSingletonsAssessmentViewsKt.lambda_2(this) }
    Divider(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 32.dp),
        thickness = 1.dp,
        color = colorResource(R.color.neutral_600).copy(alpha = 0.2f)
    )
}

/**
 * Previews the tablet layout, dividers included, in the enabled state.
 */
@Preview
@Composable
fun OpenButtonTabletViewPreview() {
    OpenButtonTabletView(
        buttonEnabled = true,
        onClick = {},
    )
}
