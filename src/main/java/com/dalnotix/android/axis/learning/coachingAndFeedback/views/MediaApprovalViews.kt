/*
 * Compose views for a manager reviewing a learner's uploaded step media: a confirmation dialog,
 * banners for the approved and change-requested outcomes, a learner comments block, and a step
 * details screen. StepDetailsView reads connectivity from a composition local and shows the course
 * name. It picks an image or frame preview from the MIME type guessed from the storage URL's
 * extension. It shows manager comments and deny or accept buttons depending on the step status.
 * Decisions, comments and preview taps go back to the caller through callbacks, and the caller
 * owns the dialog's visibility.
 */
package com.dalnotix.android.axis.learning.coachingAndFeedback.views

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale
import com.dalnotix.android.LocalConnectivityAppState
import com.dalnotix.android.axis.ConnectivityAppState
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.axis.learning.fragments.views.utils.StepStatus
import com.dalnotix.android.axis.learning.fragments.views.utils.status
import components.StyledText
import theme.AppTheme

/**
 * Nothing is drawn while showDialog is false. onDismissRequest does nothing, so tapping outside or
 * pressing back leaves the dialog open, and only its two buttons hide it through setShowDialog.
 */
@Composable
fun ApprovalAlertDialog(
    showDialog: Boolean,
    setShowDialog: (Boolean) -> Unit,
    onClick: () -> Unit,
) {
    if (showDialog) {
        Box(contentAlignment = Alignment.Center) {
            AlertDialog(
                onDismissRequest = {
                },
                confirmButton = {
                    TextButton(onClick = {
                        setShowDialog(false)
                        onClick.invoke()
                    }) {
                        Text(text = stringResource(R.string.save_changes_dialog_confirm_button))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { setShowDialog(false) }) {
                        Text(text = stringResource(R.string.update_step_financer_keep_additional_editing_cta))
                    }
                },
                title = { Text(text = stringResource(R.string.approval_alert_title)) },
                text = { Text(text = stringResource(R.string.approval_alert_description)) }
            )
        }
    }
}

/**
 * Passes true so the dialog is visible in the preview, and wraps it in AppTheme.
 */
@PreviewLightDark
@Composable
fun ApprovalAlertDialogPreview() {
    AppTheme {
        ApprovalAlertDialog(
            true,
            setShowDialog = {},
            onClick = {},
        )
    }
}

/**
 * A full-width green banner with the learner's name formatted into the approved message. The icon
 * has no content description, so accessibility services only announce the text.
 */
@Composable
fun ApprovedMessageView(learnerName: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(id = R.color.course_completed_background_green))
    ) {
        Row(
            modifier = Modifier
                .padding(vertical = 8.dp, horizontal = 24.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_android_award_badge_icon),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                tint = colorResource(id = R.color.success_300)
            )
            StyledText(
                text = stringResource(R.string.media_approved_message, learnerName),
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .align(Alignment.CenterVertically),
                color = colorResource(id = R.color.success_300),
                fontSize = 14.sp
            )
        }
    }
}

@PreviewLightDark
@Composable
fun ApprovedMessageViewPreview() {
    // Unlike the dialog preview, this one is not wrapped in AppTheme.
    ApprovedMessageView(learnerName = "user 1")
}

/**
 * Same layout as ApprovedMessageView, but with a warning icon, caution colours and the deny
 * message.
 */
@Composable
fun DenyMessageView(learnerName: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(id = R.color.sign_off_awaiting_background))
    ) {
        Row(
            modifier = Modifier
                .padding(vertical = 8.dp, horizontal = 24.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_icon_warning),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                tint = colorResource(id = R.color.caution_700)
            )
            StyledText(
                text = stringResource(R.string.media_deny_message, learnerName),
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .align(Alignment.CenterVertically),
                color = colorResource(id = R.color.caution_700),
                fontSize = 14.sp
            )
        }
    }
}

@PreviewLightDark
@Composable
fun DenyMessageViewPreview() {
    DenyMessageView(learnerName = "user 1")
}

/**
 * Draws nothing when the feedback is null, and an empty string is still shown. The block is
 * read-only because canAddComments is false.
 */
@Composable
fun DisplayLearnerComments(
    learnerFeedBack: String?,
) {
    learnerFeedBack?.let {
        com.dalnotix.android.axis.learning.fragments.views.CommentsView(
            title = stringResource(id = R.string.learner_comments),
            comments = learnerFeedBack,
            canAddComments = false,
        )
    }
}

/**
 * Step review screen. The Text at the top and the button row both depend on the status and
 * feedback in stepDataForUgc. managerComments only decides whether the manager card appears; the
 * card itself always shows stepDataForUgc.managerFeedBack.
 */
@Composable
fun StepDetailsView(
    courseName: String,
    learnerName: String,
    stepDataForUgc: CoachingStep,
    state: NetworkState?,
    onApprovalOrDenyClicked: (StepStatus) -> Unit,
    commentsAdded: (String) -> Unit,
    managerComments: String?,
    setShowVideo: (Boolean) -> Unit
) {
    val connectivityState: ConnectivityAppState =
        LocalConnectivityAppState.current

    // Collected with the lifecycle, so updates pause while the screen is below the started state.
    // The value is only passed to the deny and accept buttons.
    val isOnline by connectivityState.isOnline.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = stringResource(R.string.approval_message, learnerName),
            color = colorResource(id = R.color.neutral_900),
            fontSize = 16.sp
        )

        Text(
            text = stringResource(R.string.course),
            modifier = Modifier.padding(top = 24.dp),
            color = colorResource(id = R.color.neutral_900),
            fontSize = 14.sp
        )

        Text(
            text = courseName,
            modifier = Modifier.padding(top = 16.dp),
            color = colorResource(id = R.color.neutral_900),
            fontSize = 16.sp
        )

        // Media appears only when storageUrl is non-null. For example, a URL ending in photo.jpg
        // gives the extension "jpg", then "image/jpeg", and so takes the image branch. A URL with
        // no recognised extension gives a null MIME type and falls to the else branch.
        stepDataForUgc.storageUrl?.let {
            val videoUrl = Uri.parse(it)
            val uriVideo = videoUrl.toString()

            val videoExt =
                android.webkit.MimeTypeMap.getFileExtensionFromUrl(uriVideo)
            val mimeType = android.webkit.MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(videoExt)

            // A null mimeType makes this comparison false, so unknown types are handled like
            // video.
            if (mimeType?.startsWith("image") == true) {
                com.dalnotix.android.axis.learning.fragments.views.MediaDisplayView(
                    StepStatus.status(stepDataForUgc.status),
                    onClick = {
                        setShowVideo(true)
                    }
                ) {
                    // Loaded with Coil, with disk caching and a crossfade, at a fixed 300dp height
                    // filling the width.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(it)
                            .diskCachePolicy(CachePolicy.ENABLED)
                            .scale(Scale.FIT)
                            .apply { crossfade(true) }
                            .build(),
                        contentDescription = null,
                        modifier = Modifier
                            .height(300.dp)
                            .align(Alignment.CenterHorizontally),
                        contentScale = ContentScale.FillWidth
                    )
                }
            } else {
                com.dalnotix.android.axis.learning.fragments.views.MediaDisplayView(
                    StepStatus.status(stepDataForUgc.status),
                    onClick = { setShowVideo(true) }
                ) {
                    // Parses storageUrl again rather than reusing videoUrl. Both parse the same
                    // string.
                    DisplayFrame(Uri.parse(stepDataForUgc.storageUrl))
                }
            }
        }

        DisplayLearnerComments(stepDataForUgc.learnerFeedBack)

        // Manager card view
        if (stepDataForUgc.status == StepStatus.PENDING_REVIEW.value ||
            stepDataForUgc.managerFeedBack != null ||
            managerComments != null
        ) {
            // Comments can be added only for a pending step when state is not LOADED, including a
            // null state. With state LOADED the card is read-only even while the step is pending.
            val awaitingReview =
                state != NetworkState.LOADED && stepDataForUgc.status == StepStatus.PENDING_REVIEW.value
            com.dalnotix.android.axis.learning.fragments.views.CommentsView(
                title = stringResource(id = R.string.manager_comments),
                comments = stepDataForUgc.managerFeedBack.orEmpty(),
                canAddComments = awaitingReview,
                commentsAdded = commentsAdded,
            )
        }


        // The buttons exist only while the step awaits review. Deny reports CHANGE_REQUESTED,
        // accept reports APPROVED, and the caller applies the change.
        if (stepDataForUgc.status == StepStatus.PENDING_REVIEW.value) {
            Row(
                modifier = Modifier.padding(top = 16.dp),
                horizontalArrangement = Arrangement.Start
            ) {
                DenyButtonView(isOnline, onClick = {
                    onApprovalOrDenyClicked.invoke(StepStatus.CHANGE_REQUESTED)
                })
                AcceptButtonView(isOnline, onClick = {
                    onApprovalOrDenyClicked.invoke(StepStatus.APPROVED)
                })
            }
        }
    }
}

@PreviewLightDark
@Composable
fun StepHeaderViewPreview() {
    // managerComments is "" rather than null, so the manager card condition holds whatever status
    // CoachingStep defaults to.
    StepDetailsView(
        "Test Course",
        "name",
        CoachingStep(learnerId = "userId"),
        NetworkState.LOADED,
        {

        },
        {

        },
        "",
        {

        }
    )
}
