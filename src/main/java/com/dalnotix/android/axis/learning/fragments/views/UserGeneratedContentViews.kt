/*
 * Renders the attach-media section of a coaching step, where a learner sees their photo or video
 * with its review status, writes comments and reads trainer feedback. AttachMediaView derives a
 * StepStatus from the CoachingStep and passes it to DisplayImage. DisplayImage chooses photo or
 * video rendering and wraps the result in MediaDisplayView's card, which has a status footer.
 * Editing comments and the media buttons are offered only while the upload is not LOADED and the
 * step is neither approved nor pending review. HandleUGCNetWorkState separately draws a spinner or
 * an error for a NetworkState. Data arrives as parameters and leaves through callbacks, and only
 * CommentsView keeps local state.
 */
package com.dalnotix.android.axis.learning.fragments.views

import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalTextInputService
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.axis.learning.coachingAndFeedback.views.DisplayFrame
import com.dalnotix.android.axis.learning.compose.UhOhError
import com.dalnotix.android.axis.learning.fragments.views.utils.HandleMedia
import com.dalnotix.android.axis.learning.fragments.views.utils.MediaType
import com.dalnotix.android.axis.learning.fragments.views.utils.StepStatus
import com.dalnotix.android.axis.learning.fragments.views.utils.getButtonState
import com.dalnotix.android.axis.learning.fragments.views.utils.getMediaType
import com.dalnotix.android.axis.learning.fragments.views.utils.getStepStatusString
import com.dalnotix.android.axis.learning.fragments.views.utils.shouldDisplayLearnerComments
import com.dalnotix.android.axis.learning.fragments.views.utils.status

/**
 * Combines media that was just picked (attachedMedia) with what the server already holds for the
 * step (stepStatus). Locally picked media takes precedence in DisplayImage, and an upload state of
 * LOADED hides every editing control and the trainer comments.
 */
@Composable
fun AttachMediaView(
    attachedMedia: Pair<MediaType, Uri>?,
    stepStatus: CoachingStep?,
    uploadStatus: NetworkState?,
    attachMedia: HandleMedia,
    learnerCommentsAdded: (String) -> Unit,
    learnerComments: String?,
    setShowVideo: (Boolean) -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp)
    ) {
        Text(
            text = stringResource(id = R.string.attach_media),
            color = colorResource(id = R.color.neutral_900),
            fontSize = 20.sp,
            lineHeight = 20.sp,
            fontWeight = FontWeight.SemiBold
        )
        // Maps the raw status value to a StepStatus. This is the fallback label whenever
        // getStepStatusString returns null for the current media and upload state.
        val status = StepStatus.status(stepStatus?.status)
        DisplayImage(
            attachedMedia ,stepStatus, getStepStatusString(status,
                attachedMedia?.second, uploadStatus == NetworkState.LOADED) ?: status,setShowVideo)
        if (shouldDisplayLearnerComments(attachedMedia?.second,uploadStatus,stepStatus?.learnerFeedBack,learnerComments)) {
            // Comments stay editable only while the upload has not reached LOADED and the step is
            // neither APPROVED nor PENDING_REVIEW. A null stepStatus counts as editable. For
            // example, a step in PENDING_REVIEW shows its comments read-only.
            val isEnabled = uploadStatus != NetworkState.LOADED && stepStatus?.status != StepStatus.APPROVED.value && stepStatus?.status != StepStatus.PENDING_REVIEW.value
            CommentsView(
                title = stringResource(id = R.string.learner_comments),
                comments = learnerComments ?: stepStatus?.learnerFeedBack ?: "",
                canAddComments = isEnabled ,
                commentsAdded = learnerCommentsAdded
            )
        }

        // The null check smart-casts stepStatus, so managerFeedBack can be passed as a non-null
        // String.
        if (stepStatus?.managerFeedBack != null && uploadStatus != NetworkState.LOADED){
            TrainerCommentsView(trainerComments = stepStatus.managerFeedBack)
        }
        // Repeats the isEnabled condition above, so the media buttons and comment editing appear
        // and disappear together. Change both places together.
        if (uploadStatus != NetworkState.LOADED && stepStatus?.status != StepStatus.APPROVED.value && stepStatus?.status != StepStatus.PENDING_REVIEW.value) {
            DisplayMediaButtons(attachedMedia , attachMedia)
        }
        // Approved is the terminal state, so the completion view replaces the editing controls
        // rather than appearing beside them.
        if (stepStatus?.status == StepStatus.APPROVED.value) {
            StepCompleteView()
        }
    }
}

@Preview
@Composable
fun TrainerCommentsViewPreview() {
    Column {
        TrainerCommentsView(trainerComments = "Please Change")
    }

}

/**
 * Emits two Text elements with no container of its own, so their vertical stacking depends on the
 * caller placing it in a Column.
 */
@Composable
fun TrainerCommentsView(trainerComments: String){
    Text(
        text = stringResource(id = R.string.manager_comments),
        modifier = Modifier
            .padding(top = dimensionResource(id = R.dimen.margin_16dp)),
        color = colorResource(id = R.color.neutral_900),
        fontSize = 20.sp,
        lineHeight = 20.sp,
        fontWeight = FontWeight.Bold
    )
    Text(
        text = trainerComments,
        modifier = Modifier
            .padding(
                vertical = dimensionResource(id = R.dimen.course_step_margin_horizontal)
            ),
        color = colorResource(id = R.color.neutral_900),
        fontSize = 16.sp,
        lineHeight = 16.sp,
        fontWeight = FontWeight.Bold
    )
}

@Preview
@Composable
fun LearnerCommentsViewPreview(){
    Column {
        CommentsView(
            title = "Learner Comments",
            comments = "Please Check",
            canAddComments = false)
    }
}
/**
 * Editable comment box whose text lives in local state. Every edit is forwarded to commentsAdded,
 * so the parent can hold the latest text without reading it back. When canAddComments is false the
 * field is disabled and the card's alpha comes from getButtonState.
 */
@Composable
fun CommentsView(
    title: String,
    comments: String = "",
    canAddComments: Boolean,
    commentsAdded: (String) -> Unit = { }
) {
    // remember has no key, so the field keeps its first value. If the parent later passes "B"
    // instead of the initial "A", the field still shows "A" until the user types.
    var text by remember {
        mutableStateOf(comments)
    }
    // Holds the last focus state seen, so the handler below reacts only to real focus changes.
    var focus by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val inputService = LocalTextInputService.current
    Text(
        text = title,
        modifier = Modifier
            .padding(top = dimensionResource(id = R.dimen.margin_16dp)),
        color = colorResource(id = R.color.neutral_900),
        fontSize = 20.sp,
        lineHeight = 20.sp,
        fontWeight = FontWeight.Bold
    )
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .alpha(canAddComments.getButtonState()),
        shape = RoundedCornerShape(10.dp),
        border = BorderStroke(
            width = 1.dp,
            color = colorResource(id = R.color.light_gray_35)
        ),
    )
    {
        BasicTextField(value = text,
            onValueChange = { newText ->
                run {
                    // The parent is notified before local state updates, each time the text
                    // changes.
                    commentsAdded(newText)
                    text = newText
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp)
                .focusRequester(focusRequester)
                .onFocusChanged {
                    // onFocusChanged also fires when the node first attaches. Comparing with the
                    // stored value skips repeated identical events, and the soft keyboard is
                    // hidden only when focus is actually lost.
                    if (focus != it.isFocused) {
                        focus = it.isFocused
                        if (!focus) inputService?.hideSoftwareKeyboard()
                    }
                },
            enabled = canAddComments,
            textStyle = TextStyle(
                color = colorResource(id = R.color.neutral_900),
                fontStyle = FontStyle.Normal,
            ),
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                    inputService?.hideSoftwareKeyboard()
                }))
    }
}

/**
 * Draws nothing when there is neither a local media pair nor a stored server URL. A media type on
 * the local pair overrides the type derived from the coaching step.
 */
@Composable
fun DisplayImage(
    media: Pair<MediaType?, Uri?>?,
    coachingStep: CoachingStep?,
    mediaStatus: StepStatus,
    setShowVideo: (Boolean) -> Unit
) {
    if (coachingStep?.storageUrl == null && media == null)
        return
    var mediaType: MediaType? = coachingStep?.getMediaType()
    if (media?.first != null) {
        mediaType = media.first
    }
    // A null or unrecognised media type falls to the else branch and renders nothing.
    when (mediaType) {
        MediaType.VIDEO -> {
            MediaDisplayView(mediaStatus, onClick = {
                setShowVideo(true)
            }){
                // Prefers the local Uri and otherwise parses the stored URL string, so
                // DisplayFrame always receives a Uri.
                val imageUri = media?.second ?: coachingStep?.storageUrl?.let { Uri.parse(it) }
                imageUri?.let { DisplayFrame(it) }
            }
        }
        MediaType.PHOTOS -> {
            // The value is either a Uri or the raw URL String. Coil's ImageRequest data accepts
            // both, so no conversion is needed here.
            val stepUrl = media?.second ?: coachingStep?.storageUrl
            stepUrl?.let {
                // A tap on a photo also calls setShowVideo(true), the same as the video branch.
                MediaDisplayView(mediaStatus, onClick = {
                    setShowVideo(true)
                }){
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(stepUrl)
                            .diskCachePolicy(CachePolicy.ENABLED)
                            .scale(Scale.FIT)
                            .crossfade(true)
                            .build(),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 10.dp, top = 15.dp, bottom = 15.dp),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
        else -> {}
    }
}

/**
 * Clickable card with a 300dp-high slot for the media, a divider, and a footer row. The footer's
 * icon tint and label both come from mediaStatus, so each StepStatus needs a valid colorId and
 * stringId.
 */
@Composable
fun MediaDisplayView(mediaStatus: StepStatus, onClick: () -> Unit , content: @Composable () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        shape = RoundedCornerShape(10.dp),
        border = BorderStroke(width = 1.dp, color = colorResource(id = R.color.light_gray_35)),
        onClick = { onClick() }
    ) {
        Column {
            Row(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .height(300.dp)
            ) {
               // Content is centred horizontally and receives a fixed 300dp height, so images and
               // frames must fit that height.
               content()
            }
            Divider(
                color = colorResource(id = R.color.neutral_300),
                thickness = 1.dp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp),
            )
            Row(modifier = Modifier.padding(8.dp)) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_course_step_time_icon),
                    contentDescription = null,
                    tint = colorResource(id = mediaStatus.colorId)
                )
                Text(
                    text = stringResource(id = mediaStatus.stringId),
                    modifier = Modifier.padding(start = 8.dp),
                    color = colorResource(id = mediaStatus.colorId),
                    fontSize = 16.sp
                )
            }
        }
    }
}

@Preview
@Composable
fun MediaDisplayViewPreview() {
    MediaDisplayView(mediaStatus = StepStatus.PENDING_REVIEW, onClick = {}) {}
}

@Preview
@Composable
fun HandleUGCNetWorkStatePreview() {
    HandleUGCNetWorkState(NetworkState.LOADING)
}

/**
 * Maps a NetworkState to an overlay. RUNNING shows a full-size white box with a centred spinner
 * that covers whatever lies beneath it in the parent layout. FAILED shows UhOhError, and any other
 * status, or a null state, draws nothing.
 */
@Composable
fun HandleUGCNetWorkState(networkState: NetworkState?) {
    when (networkState?.status) {
        com.dalnotix.android.axis.Status.RUNNING ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(id = R.color.white)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.padding(dimensionResource(id = R.dimen.margin_16dp)),
                    color = colorResource(R.color.dalnotix_4_viridian)
                )
            }
        com.dalnotix.android.axis.Status.FAILED -> UhOhError()
        else -> {}
    }
}
