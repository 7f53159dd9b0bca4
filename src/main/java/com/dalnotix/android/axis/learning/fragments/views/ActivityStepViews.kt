/*
 * Builds the Compose views for the sign-off part of a course step screen: remote sign-off status,
 * trainer initials entry, the step-complete marker and the reaction to the step-completion
 * request. Which pieces appear is decided from fields of the passed CourseAssignmentStep and from
 * helper extensions such as remoteSignOffRequired, remoteSignOffPending and showInitials. Trainer
 * initials typed by the user go out through the InitialsEntered callback on each keystroke.
 * HandleLoadingView observes the completion LiveData of a StepViewModelContract and, on success,
 * updates back navigation on the CourseDetailViewModel and logs an analytics event; on failure it
 * shows a toast. The only state kept here is local to the text field; everything else comes from
 * the step and the view models passed in.
 */
package com.dalnotix.android.axis.learning.fragments.views

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.Status
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.StepDetailsEvents
import com.dalnotix.android.axis.learning.fragments.views.utils.InitialsEntered
import com.dalnotix.android.axis.learning.fragments.views.utils.LogStepAnalyticsEvent
import com.dalnotix.android.axis.learning.fragments.views.utils.remoteSignOffPending
import com.dalnotix.android.axis.learning.fragments.views.utils.remoteSignOffRequired
import com.dalnotix.android.axis.learning.fragments.views.utils.showInitials
import com.dalnotix.android.axis.learning.fragments.views.utils.showRemoteSignOffDescription
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.learning.viewmodel.StepViewModelContract
import com.dalnotix.api.CourseAssignmentStep

/**
 * Two independent checks, so the remote sign-off section and the completion marker can show
 * together. The marker needs a completion timestamp and no pending remote sign-off; a step that is
 * pending shows AwaitingApprovalView inside the section instead, but only if the section itself is
 * shown.
 */
@Composable
internal fun DisplayDataForRemoteSignOff(step: CourseAssignmentStep) {

    if (step.remoteSignOffRequired()) {
        RemoteSignOffEnabledView(step = step)
    }
    if (step.assigneeCompletionTimestamp != null) {
        // Completed but still pending remote sign-off means the step is not shown as done yet.
        if (!step.remoteSignOffPending()) {
            StepCompleteView()
        }
    }
}

/**
 * Trainer (in-person) variant; unlike DisplayDataForRemoteSignOff, the completion marker here
 * depends only on the completion timestamp and ignores any pending sign-off.
 */
@Composable
internal fun DisplayTrainerSignOffEnabledView(step: CourseAssignmentStep,initialsEntered: InitialsEntered) {
    // A null flag is treated as not required, so the whole initials block is skipped.
    if (step.trainerSignOffRequired != null && step.trainerSignOffRequired!!) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            /*Arrangement.Top places items at the start of the main axis.
             This is the default behavior*/
            verticalArrangement = Arrangement.Top,
            /*Alignment.Start positions items at the start of the cross axis.
            For a row, this means aligning them to the top*/
        horizontalAlignment = Alignment.Start,
        ) {
            Divider(
                modifier = Modifier.padding(
                    top = dimensionResource(id = R.dimen.step_trainer_sign_off_diviner_line_top)
                ),
                thickness = 1.dp,
                color = colorResource(id = R.color.neutral_300),
            )

            Text(
                modifier = Modifier.padding(
                    start = dimensionResource(id = R.dimen.course_step_margin_horizontal),
                    top = dimensionResource(id = R.dimen.step_trainer_sign_off_text_top),
                    end = dimensionResource(id = R.dimen.course_step_margin_horizontal)
                ),
                text = stringResource(R.string.trainer_initial_required),
                color = colorResource(id = R.color.neutral_900),
                fontSize = 20.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 20.sp
            )

            Text(
                modifier = Modifier.padding(
                    start = dimensionResource(id = R.dimen.course_step_margin_horizontal),
                    top = dimensionResource(id = R.dimen.step_trainer_sign_off_description_top),
                    end = dimensionResource(id = R.dimen.course_step_margin_horizontal)
                ),
                text = stringResource(R.string.step_trainer_initial_description),
                color = colorResource(id = R.color.neutral_900),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 20.sp
            )

            // Shared by the read-only initials text and the input field, so both fill the same
            // padded full-width slot below the description.
            val baseModifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(id = R.dimen.course_step_margin_horizontal),
                    top = dimensionResource(id = R.dimen.step_trainer_sign_off_description_top),
                    end = dimensionResource(id = R.dimen.course_step_margin_horizontal)
                )

            // The !! below throws if trainerInitials is null, so this branch needs trainerInitials
            // to be set whenever showInitials() returns true; otherwise the editable field is
            // shown.
            if (step.showInitials()) {
                Text(
                    modifier = baseModifier,
                    text = step.trainerInitials!!,
                    color = colorResource(id = R.color.neutral_900),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 20.sp
                )

            } else  DisplayEditTextForInitials(
                modifier = baseModifier,
                initialsEntered = initialsEntered
            )

        }
    }

    // Shown even when trainer sign-off is not required, as long as the assignee has completed the
    // step.
    if (step.assigneeCompletionTimestamp != null) {
        StepCompleteView()
    }
}

/**
 * Bordered single-line field with a placeholder; the typed text lives only in remembered state, so
 * it is lost when this leaves the composition. Every change passes the whole current text, not
 * just the added characters, to initialsEntered.addedInitials.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun DisplayEditTextForInitials(modifier: Modifier, initialsEntered: InitialsEntered) {

    // Tracked only so the placeholder can hide while the field has focus.
    var isEditTextFocused by remember { mutableStateOf(false) }
    var inputText by remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    val baseModifier = modifier
        .border(
            border = BorderStroke(
                width = 1.dp,
                color = colorResource(id = R.color.neutral_300)
            )
        )

    Box(modifier = baseModifier) {
        // Placeholder shown while the field is empty and unfocused.
        if (inputText.isEmpty() && !isEditTextFocused) {
            Text(
                text = stringResource(R.string.add_initials),
                modifier = Modifier
                .padding(dimensionResource(id = R.dimen.margin_8dp)),
                color = colorResource(id = R.color.neutral_900)
            )
        }

        // Drawn after the placeholder in the Box, so it sits on top. Example: on first display the
        // text is empty and the field unfocused, so the placeholder shows; the focus request below
        // then gains focus and the placeholder disappears.
        BasicTextField(
            value = inputText,
            onValueChange = {
                val newState = it
                inputText = newState
                initialsEntered.addedInitials(inputText)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(id = R.dimen.margin_8dp))
                .focusRequester(focusRequester)
                .onFocusChanged {
                    // The guard skips state writes when the focus callback reports an unchanged
                    // state. The keyboard is hidden only on losing focus; gaining focus leaves the
                    // keyboard alone.
                    if (isEditTextFocused != it.isFocused) {
                        isEditTextFocused = it.isFocused
                        if (!it.isFocused) {
                            keyboardController?.hide()
                        }
                    }
                },
            textStyle = TextStyle(
                color = colorResource(id = R.color.neutral_900),
                fontStyle = FontStyle.Normal
            ),
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = {
                focusManager.clearFocus()
                keyboardController?.hide()
            }),
            singleLine = true,
            maxLines = 1
        )
    }
    // Keyed on Unit, so focus is requested once when the field enters the composition, not on each
    // recomposition; the effect runs after composition, once the focusRequester modifier is
    // attached.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

}

/**
 * Reacts to each status of the step-completion request; before the LiveData emits, observeAsState
 * yields null and the else branch draws nothing.
 */
@Composable
fun HandleLoadingView(
    model: StepViewModelContract,
    courseDetailViewModel: CourseDetailViewModel,
    step: CourseAssignmentStep,
    remoteSignOffEnabled: Boolean,
    logStepAnalyticsEvent: LogStepAnalyticsEvent
) {
    val stepCompletionState: NetworkState? by model.stepCompletionState.observeAsState()
    when (stepCompletionState?.status) {
        Status.RUNNING -> {
            Row(horizontalArrangement = Arrangement.Center) {
                DisplayLoadingView()
            }
        }

        // Keyed on the state object, so back-navigation and analytics run once per new SUCCESS
        // value rather than on every recomposition. The step captured is the one from the
        // composition that started the effect.
        Status.SUCCESS -> LaunchedEffect(stepCompletionState) {
            courseDetailViewModel.updateBackNavigationState(step)
            // Traced cases: remote on and required gives SUBMIT_BUTTON; remote on and not required
            // gives MARK_COMPLETE_BUTTON; remote off with no completion timestamp gives
            // MARK_COMPLETE_BUTTON; remote off with a timestamp gives SUBMIT_BUTTON.
            val action = if (remoteSignOffEnabled) {
                if (step.remoteSignOffRequired()) {
                    StepDetailsEvents.SUBMIT_BUTTON.lookupKey
                } else {
                    StepDetailsEvents.MARK_COMPLETE_BUTTON.lookupKey
                }
            } else {
                if (step.assigneeCompletionTimestamp == null) {
                    StepDetailsEvents.MARK_COMPLETE_BUTTON.lookupKey
                } else {
                    StepDetailsEvents.SUBMIT_BUTTON.lookupKey
                }
            }
            logStepAnalyticsEvent.logEvent(
                EventTypes.STEP_DETAILS_EVENT,
                action
            )
        }

        Status.FAILED -> {
            // Context and message are read here because composition locals and stringResource
            // cannot be read inside the effect coroutine.
            val context = LocalContext.current
            val message = stringResource(R.string.common_error_message)
            // Keyed on the state so the toast is shown once per failed state, not again on
            // recomposition.
            LaunchedEffect(stepCompletionState) {
                Toast.makeText(
                    context,
                    message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        else -> {
            // Do Nothing
        }
    }
}

/**
 * Header, optional description and optional awaiting-approval notice are stacked in one column;
 * the description and the notice are each decided on their own, so both, either or neither can
 * appear.
 */
@Composable
fun RemoteSignOffEnabledView(step: CourseAssignmentStep) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        /*Arrangement.Top places items at the start of the main axis.
         This is the default behavior*/
        verticalArrangement = Arrangement.Top,
        /*Alignment.Start positions items at the start of the cross axis.
        For a row, this means aligning them to the top*/
        horizontalAlignment = Alignment.Start,
    ) {
        Divider(
            modifier = Modifier.padding(
                top = dimensionResource(id = R.dimen.step_trainer_sign_off_diviner_line_top)
            ),
            thickness = 1.dp,
            color = colorResource(id = R.color.neutral_300)
        )
        // Example: signedOffBy null or "" picks the sign-off-required string; any non-empty name
        // picks the signed-off string.
        val textResId = if (step.signedOffBy.isNullOrEmpty()) {
            R.string.step_trainer_sign_off_required
        } else {
            R.string.trainer_sign_off_text
        }
        Text(
            modifier = Modifier.padding(
                start = dimensionResource(id = R.dimen.course_step_margin_horizontal),
                top = dimensionResource(id = R.dimen.step_trainer_sign_off_text_top),
                end = dimensionResource(id = R.dimen.course_step_margin_horizontal)
            ),
            text = stringResource(textResId),
            color = colorResource(id = R.color.neutral_900),
            fontSize = 20.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 20.sp
        )

        if (step.showRemoteSignOffDescription()) {
            Text(
                modifier = Modifier.padding(
                    start = dimensionResource(id = R.dimen.course_step_margin_horizontal),
                    top = dimensionResource(id = R.dimen.step_trainer_sign_off_description_top),
                    end = dimensionResource(id = R.dimen.course_step_margin_horizontal)
                ),
                text = stringResource(R.string.step_trainer_sign_off_description),
                color = colorResource(id = R.color.neutral_900),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 20.sp
            )
        }

        if (step.remoteSignOffPending()) {
            AwaitingApprovalView()
        }
    }
}

@Preview(device = "id:pixel_2", showBackground = false)
@Composable
fun DisplayRemoteSignOffEnabledViewPreview() {
    // Sample with a completion timestamp and signedOffAt set but no signedOffBy, so the header
    // uses the sign-off-required string.
    val step = CourseAssignmentStep(
        title = "Title",
        description = "description",
        assigneeCompletionTimestamp = 678L,
        trainerSignOffRequired = true,
        assignedCourseStepId = "assignedCourseStepId",
        assignedCourseId = "assignedCourseId",
        type = "type", estimatedTimeInMinutes = 0, createdAt = 0, updatedAt = 0,
        signedOffAt = 776788
    )
    RemoteSignOffEnabledView(step = step)
}

@Preview(device = "id:pixel_2", showBackground = false)
@Composable
fun DisplayTrainerSignOffEnabledViewPreview() {
    // trainerSignOffRequired is true so the initials block renders, and the completion timestamp
    // makes StepCompleteView appear below it.
    val step = CourseAssignmentStep(
        title = "Title",
        description = "description",
        assigneeCompletionTimestamp = 678L,
        trainerSignOffRequired = true,
        assignedCourseStepId = "assignedCourseStepId",
        assignedCourseId = "assignedCourseId",
        type = "type", estimatedTimeInMinutes = 0, createdAt = 0, updatedAt = 0,
        signedOffAt = 776788
    )
    // No-op callback lets the preview render without a view model; initials typed here go nowhere.
    val initialsEntered = object : InitialsEntered {
        override fun addedInitials(initials: String) {

        }
    }
    DisplayTrainerSignOffEnabledView(step = step, initialsEntered = initialsEntered)
}
