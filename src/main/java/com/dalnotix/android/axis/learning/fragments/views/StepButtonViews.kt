/*
 * Renders the action buttons on a learning step: photo and video capture buttons for attaching
 * media, and a completion or submit button for the step itself. DisplayMediaButtons picks which
 * MediaButton pair to show from whether media has been added, and each MediaButton sends the user
 * to the image picker, the video camera or a permission request, then returns the chosen Uri to
 * HandleMedia. StepCompletionButton decides from the step's completion timestamp and the remote
 * sign-off flag which StepButtonType to show, and StepActionButton draws it with a phone or tablet
 * layout. Every button reads the shared connectivity state and is dimmed and ignores clicks while
 * offline.
 */
package com.dalnotix.android.axis.learning.fragments.views

import android.Manifest
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.dalnotix.android.ConnectivityStateHolder
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.fragments.views.utils.HandleMedia
import com.dalnotix.android.axis.learning.fragments.views.utils.MediaButtonType
import com.dalnotix.android.axis.learning.fragments.views.utils.MediaType
import com.dalnotix.android.axis.learning.fragments.views.utils.StepButtonType
import com.dalnotix.android.axis.learning.fragments.views.utils.completeStep
import com.dalnotix.android.axis.learning.fragments.views.utils.createVideoUri
import com.dalnotix.android.axis.learning.fragments.views.utils.displaySubmitButton
import com.dalnotix.android.axis.learning.fragments.views.utils.getButtonColor
import com.dalnotix.android.axis.learning.fragments.views.utils.getButtonState
import com.dalnotix.android.axis.learning.fragments.views.utils.getButtonText
import com.dalnotix.android.axis.learning.fragments.views.utils.getStepButtonType
import com.dalnotix.api.CourseAssignmentStep
import kotlinx.coroutines.launch

@Composable
@Preview
fun ButtonViewPreview() {
    MediaButtonView(buttonStringId = R.string.retake, true, {})
}

/**
 * Displays the photo and video buttons, or the retake and submit buttons
 * once the user has added media.
 */
@Composable
fun DisplayMediaButtons(mediaAdded: Pair<MediaType, Uri>?, attachMedia: HandleMedia) {
    Row(
        modifier = Modifier.padding(top = 16.dp)
    ) {
        // With no media yet, both capture choices are offered; once a Pair exists, its MediaType
        // is passed to retake and submit, so retaking a video reopens the camera and retaking a
        // photo reopens the picker.
        if (mediaAdded == null) {
            MediaButton(
                buttonType = MediaButtonType.PHOTOS,
                handleMedia = attachMedia,
                mediaType = MediaType.PHOTOS
            )
            MediaButton(
                buttonType = MediaButtonType.VIDEO,
                handleMedia = attachMedia,
                mediaType = MediaType.VIDEO
            )
        } else {
            val mediaType = mediaAdded.first
            MediaButton(
                buttonType = MediaButtonType.RETAKE,
                handleMedia = attachMedia,
                mediaType = mediaType
            )
            MediaButton(
                buttonType = MediaButtonType.SUBMIT,
                handleMedia = attachMedia,
                mediaType = mediaType
            )
        }
    }
}

@Composable
@OptIn(ExperimentalPermissionsApi::class)
fun MediaButton(buttonType: MediaButtonType, handleMedia: HandleMedia, mediaType: MediaType) {
    // Collected with lifecycle awareness, so the button's enabled state follows connectivity
    // changes while the screen is visible.
    val isOnline = ConnectivityStateHolder.connectivityState.current.isOnline().collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the Uri handed to the camera between launch and result; rememberSaveable keeps it if
    // the activity is recreated while the camera app is in front, since the result callback only
    // reports success, not the Uri.
    var targetVideoUri: Uri? by rememberSaveable { mutableStateOf(null) }

    val takeVideo = rememberLauncherForActivityResult(
        ActivityResultContracts.CaptureVideo()
    ) { successful: Boolean ->
        if (successful) {
            // The Uri is cleared after use and on failure, so a later result can never reuse an
            // earlier target.
            val uri = targetVideoUri
            if (uri != null) {
                handleMedia.saveExternalMediaUri(Pair(uri, mediaType))
                targetVideoUri = null
            }
        } else {
            targetVideoUri = null
        }
    }
    // Only request permissions when required or for video capture.
    val multiplePermissionsState = requestVideoPermissionsState()
    val photoLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { imageUri ->
        if (imageUri != null) {
            handleMedia.saveExternalMediaUri(Pair(imageUri, mediaType))
        }
    }

    // Marks that this button started a permission request, so that a later grant, which is only
    // visible on recomposition, can continue straight into video capture.
    var permissionsRequested by remember { mutableStateOf(false) }
    if (permissionsRequested && multiplePermissionsState.allPermissionsGranted) {
        // If the user has just granted the requested permissions, launch the video camera.
        permissionsRequested = false
        LaunchedEffect(Unit) {
            scope.launch {
                val uri = createVideoUri(context, handleMedia)
                if (uri != null) {
                    targetVideoUri = uri
                    takeVideo.launch(uri)
                }
            }
        }
    }

    val (showDialog, setShowDialog) = remember { mutableStateOf(false) }
    PermissionsAlertDialog(showDialog = showDialog, setShowDialog = setShowDialog)

    // Branch order matters: SUBMIT is checked before the media type, so submit never opens a
    // picker or camera; only the video path reaches the permission checks.
    MediaButtonView(buttonType.stringId, isOnline.value, {
        when {
            buttonType == MediaButtonType.SUBMIT -> {
                handleMedia.submitMedia()
            }
            mediaType == MediaType.PHOTOS -> {
                val request = PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    .build()
                photoLauncher.launch(request)
            }
            // Both RECORD_AUDIO and CAMERA must be granted. For example, RETAKE with VIDEO and
            // both granted creates a fresh Uri and launches the camera; if createVideoUri returns
            // null, nothing opens.
            multiplePermissionsState.allPermissionsGranted -> {
                scope.launch {
                    val uri = createVideoUri(context, handleMedia)
                    if (uri != null) {
                        targetVideoUri = uri
                        takeVideo.launch(uri)
                    }
                }
            }
            // After a denial the user is shown the dialog rather than a new request, and
            // permissionsRequested stays false, so no camera launch follows.
            multiplePermissionsState.shouldShowRationale -> {
                setShowDialog(true)
            }
            else -> {
                // The flag is set before the request so the grant handled above can launch the
                // camera without a second tap.
                permissionsRequested = true
                multiplePermissionsState.launchMultiplePermissionRequest()
            }
        }
    })
}

@Composable
@Suppress("FunctionName")
private fun MediaButtonView(buttonStringId: Int, buttonEnabled: Boolean, onClick: () -> Unit) {
    // The alpha comes from getButtonState on the enabled flag, so a disabled button is drawn
    // differently but is still composed and clickable at the FAB level.
    Box(
        modifier = Modifier
            .padding(end = 8.dp)
            .alpha(buttonEnabled.getButtonState())
    ) {
        ExtendedFloatingActionButton(
            onClick = {
                // Clicks are ignored while the button is shown as disabled.
                if (buttonEnabled) onClick()
            },
            containerColor = colorResource(id = R.color.action_800)
        ) {
            Text(
                text = stringResource(buttonStringId),
                color = colorResource(R.color.white),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
@Suppress("FunctionName")
fun StepActionButton(
    disableButton: Boolean = false,
    isPhone: Boolean,
    buttonText: Int,
    buttonColor: Int,
    buttonTextColor: Int = R.color.white,
    onClick: () -> Unit
) {
    // Only the layout differs; both variants take the same text, colour and callback and apply the
    // same online check.
    if (isPhone) {
        StepCompleteButtonForPhone(disableButton, buttonText, buttonColor, buttonTextColor, onClick)
    } else {
        StepCompleteButtonForTablet(
            disableButton,
            buttonText,
            buttonColor,
            buttonTextColor,
            onClick
        )
    }
}

@Composable
@Suppress("FunctionName")
fun StepCompleteButtonForPhone(
    disableButton: Boolean = false,
    buttonText: Int,
    buttonColor: Int,
    buttonTextColor: Int,
    onClick: () -> Unit
) {
    val isOnline = ConnectivityStateHolder.connectivityState.current.isOnline().collectAsStateWithLifecycle()
    // Enabled only when the caller has not disabled it and the device is online; either condition
    // alone dims the button and turns off the click.
    val buttonEnabled = disableButton.not() && isOnline.value
    Box(
        modifier = Modifier
            .padding(top = 12.dp)
            .alpha(buttonEnabled.getButtonState())
            .background(colorResource(id = buttonColor))
            .fillMaxWidth()
            .clickable(enabled = buttonEnabled) {
                onClick()
            }
    ) {
        Text(
            text = stringResource(buttonText).toUpperCase(LocaleList.current),
            modifier = Modifier
                .padding(dimensionResource(id = R.dimen.margin_15dp))
                .align(Alignment.CenterStart),
            color = colorResource(id = buttonTextColor),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.sp
        )
    }
}

/**
 * Preview used for testing phone view
 */
@Preview(widthDp = 380, heightDp = 480, showBackground = true, locale = "pt")
@Composable
fun StepCompleteButtonForPhonePreview() {
    val buttonType = StepButtonType.MARK_COMPLETE_BUTTON
    StepCompleteButtonForPhone(
        disableButton = false,
        buttonText = buttonType.getButtonText(),
        buttonColor = buttonType.getButtonColor(),
        buttonTextColor = R.color.white
    ) {}
}

@Composable
@Suppress("FunctionName")
fun StepCompleteButtonForTablet(
    disableButton: Boolean,
    buttonText: Int,
    buttonColor: Int,
    buttonTextColor: Int,
    onClick: () -> Unit
) {
    val isOnline = ConnectivityStateHolder.connectivityState.current.isOnline().collectAsStateWithLifecycle()
    // Same rule as the phone button: not disabled and online.
    val buttonEnabled = disableButton.not() && isOnline.value
    Box(
        modifier = Modifier
            .alpha(buttonEnabled.getButtonState())
            .fillMaxWidth()
            .padding(bottom = dimensionResource(id = R.dimen.margin_40dp))
            .clickable(enabled = buttonEnabled) {
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        ExtendedFloatingActionButton(
            onClick = {
                if (buttonEnabled) onClick()
            },
            containerColor = colorResource(id = buttonColor)
        ) {
            Text(
                text = stringResource(buttonText).capitalize(LocaleList.current),
                modifier = Modifier.padding(
                    horizontal = dimensionResource(R.dimen.margin_38dp),
                    vertical = dimensionResource(R.dimen.margin_18dp)
                ),
                color = colorResource(id = buttonTextColor),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Preview used for testing Tablet view
 */
@Preview(widthDp = 1024, heightDp = 380, showBackground = true, locale = "ar")
@Composable
fun StepCompleteButtonForTabletPreview() {
    val buttonType = StepButtonType.SUBMIT_BUTTON
    StepCompleteButtonForTablet(
        disableButton = false,
        buttonText = buttonType.getButtonText(),
        buttonColor = buttonType.getButtonColor(),
        buttonTextColor = R.color.white
    ) {}
}

@Composable
@Suppress("FunctionName")
fun StepCompletionButton(
    step: CourseAssignmentStep,
    remoteSignOffEnabled: Boolean,
    initials: String? = null,
    completeStep: (courseId: String?, stepId: String?, trainerInitials: HashMap<String, String?>) -> Unit,
    isPhone: Boolean
) {
    // Two modes: with remote sign-off the step type chooses the button and no trainer initials are
    // sent; without it the choice is between mark-complete and submit, and initials are forwarded
    // in a map.
    if (remoteSignOffEnabled)
        // Once the assignee has a completion timestamp, nothing is rendered in this mode.
        step.let { courseAssignmentStep ->
            // A step the assignee has already completed has a completion timestamp; only
            // offer the button while it is still missing.
            if (courseAssignmentStep.assigneeCompletionTimestamp == null) {
                val assigneeButtonType = courseAssignmentStep.getStepButtonType()
                StepActionButton(
                    disableButton = false,
                    isPhone = isPhone,
                    buttonText = assigneeButtonType.getButtonText(),
                    buttonColor = assigneeButtonType.getButtonColor()
                ) {
                    // completeStep is called here without an initials map, unlike the other mode.
                    courseAssignmentStep.completeStep(completeStep = completeStep)
                }
            }
        }
    else {
        // The map gets a single "trainerInitials" entry only when initials are non-empty. For
        // example, "AB" gives {"trainerInitials" to "AB"}; null or "" gives an empty map.
        val hashMap = HashMap<String, String?>()
        if (initials?.isNotEmpty() == true) {
            hashMap["trainerInitials"] = initials.toString()
        }

        step.let { step ->
            // If the learner has not completed, then we show the button as Mark as complete.
            // Once the learner has completed, a submit button is shown when the step requires it,
            // and it only completes the step when trainer initials are present.
            if (step.assigneeCompletionTimestamp != null) {
                // A completed step shows the submit button only when displaySubmitButton says so;
                // otherwise no button is drawn.
                if (step.displaySubmitButton()) {
                    val assigneeButtonType = StepButtonType.SUBMIT_BUTTON
                    StepActionButton(
                        disableButton = false,
                        isPhone = isPhone,
                        buttonText = assigneeButtonType.getButtonText(),
                        buttonColor = assigneeButtonType.getButtonColor()
                    ) {
                        // A tap with null or empty initials does nothing, so submission requires
                        // the trainer's initials; with "AB" the map above carries them to
                        // completeStep.
                        if (initials.isNullOrEmpty().not()) {
                            step.completeStep(hashMap, completeStep)
                        }
                    }
                }
            } else {
                val notCompletedButtonSType = StepButtonType.MARK_COMPLETE_BUTTON
                StepActionButton(
                    disableButton = false,
                    isPhone = isPhone,
                    buttonText = notCompletedButtonSType.getButtonText(),
                    buttonColor = notCompletedButtonSType.getButtonColor()
                ) {
                    // Mark-complete does not check initials and sends the map as built, which may
                    // be empty.
                    step.completeStep(hashMap, completeStep)
                }
            }
        }
    }
}

@Composable
@ExperimentalPermissionsApi
@OptIn(ExperimentalPermissionsApi::class)
private fun requestVideoPermissionsState(): MultiplePermissionsState =
    rememberMultiplePermissionsState(
        permissions = listOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
        )
    )
