package com.dalnotix.android.axis.learning.fragments

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.axis.learning.coachingAndFeedback.views.DisplayFullImage
import com.dalnotix.android.axis.learning.coachingAndFeedback.views.DisplayVideo
import com.dalnotix.android.axis.learning.fragments.views.AttachMediaView
import com.dalnotix.android.axis.learning.fragments.views.DisplayStepHeaderView
import com.dalnotix.android.axis.learning.fragments.views.HandleUGCNetWorkState
import com.dalnotix.android.axis.learning.fragments.views.utils.HandleMedia
import com.dalnotix.android.axis.learning.fragments.views.utils.MediaType
import com.dalnotix.android.axis.learning.fragments.views.utils.getMediaType
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep

@Composable
private fun DisplayProgressState(uploadState: NetworkState?, fetchData: NetworkState?) {
    // Upload and fetch states each get their own indicator.
    HandleUGCNetWorkState(state = uploadState)
    HandleUGCNetWorkState(state = fetchData)
}

@Composable
private fun DisplayStepDetails(
    uploadStatus: NetworkState?,
    fetchData: NetworkState?,
    setShowMedia: (Boolean) -> Unit,
    learnerCommentsAdded: (String) -> Unit,
    learnerComments: String?,
    mediaHandler: HandleMedia,
    attachedMedia: Pair<MediaType, Uri>?,
    stepStatus: CoachingStep?
) {
    // Media and comment inputs appear only once fetching has finished, so they never show partial
    // step data.
    if (fetchData == NetworkState.LOADED) {
        AttachMediaView(
            attachedMedia,
            stepStatus,
            uploadStatus,
            mediaHandler,
            learnerCommentsAdded,
            learnerComments,
            setShowMedia
        )
    }
}

@Composable
fun DisplayStepFragmentData(
    mediaClosed: Boolean? = true,
    stepStatus: CoachingStep?,
    assignment: CourseAssignment?,
    coachingStep: CourseAssignmentStep,
    uploadStatus: NetworkState?,
    fetchData: NetworkState?,
    learnerComments: String?,
    stepCount: String,
    setCoachingMediaClosed: (Boolean) -> Unit,
    learnerCommentsAdded: (String) -> Unit,
    attachedMedia: Pair<MediaType, Uri>?,
    mediaHandler: HandleMedia,
    setCoachingMediaOpened: (Boolean) -> Unit
) {
    val (showMedia, setShowMedia) = remember { mutableStateOf(false) }
     val listState = rememberLazyListState()
    // A true mediaClosed is a one-shot request. It hides the media and resets the flag to false,
    // so the next recomposition does not hide media that was reopened.
    if (mediaClosed ==true) {
        setShowMedia(false)
        setCoachingMediaClosed(false)
    }

    // This runs on every recomposition, so the caller always receives the current showMedia value,
    // not only its changes.
    setCoachingMediaOpened(showMedia)

    val type = stepStatus?.let { getMediaType(it) }
    // Prefer the assignment's own copy of this step when exactly one matches
     val matchedStep = assignment?.steps?.filter {
        it.assignedCourseStepId == coachingStep.assignedCourseStepId
    }?.singleOrNull() ?: coachingStep

    Box(
        contentAlignment = Alignment.Center
    ) {

        Column(
            modifier = Modifier.fillMaxWidth().background(Color.LightGray),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (showMedia) {
                // Media just attached by the learner takes precedence over the already stored
                // storageUrl. The result is null when neither exists.
                val uri: Uri? = attachedMedia?.second ?: stepStatus?.storageUrl?.let { Uri.parse(it) }
                val type1 = attachedMedia?.first ?: type
                // Video needs a concrete uri. The photo branch does not check uri, because
                // DisplayFullImage also receives stepStatus to resolve the image.
                if (type1 == MediaType.VIDEO && uri != null) {
                    DisplayVideo(uri)
                } else if (type1 == MediaType.PHOTOS) {
                    DisplayFullImage(attachedMedia?.second, stepStatus)
                }
            }

            // weight(1f) lets the list take the height left below any shown media.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = 8.dp),
                state = listState
            ) {
                item {
                    DisplayStepHeaderView(
                        stepTitle = matchedStep.description,
                        estimatedTimeInMinutes = matchedStep.estimatedTimeInMinutes,
                        stepCount = stepCount
                    )
                    DisplayStepDetails(
                        uploadStatus = uploadStatus,
                        fetchData = fetchData,
                        setShowMedia = setShowMedia,
                        learnerCommentsAdded = learnerCommentsAdded,
                        learnerComments = learnerComments,
                        mediaHandler = mediaHandler,
                        attachedMedia = attachedMedia,
                        stepStatus = stepStatus
                    )
                }
            }
        }
        // This is drawn after the Column inside the centred Box, so the upload and fetch
        // indicators overlay the content.
        DisplayProgressState(uploadStatus, fetchData)
    }
}

@Composable
@Preview(showBackground = true)
fun DisplayStepFragmentDataPreview() {

    // The preview has no stepStatus or attachedMedia, so no media type resolves and only the
    // header and details render.
    val step = CourseAssignmentStep(
        title = "Title",
        accuracy = 0,
        assignedCourseStepId = "stepId",
        assignedCourseId = "courseId",
        type = "coachingAndFeedback",
        rank = 0,
        estimatedTimeInMinutes = 0,
        totalEstimatedMinutes = 0
    )
   DisplayStepFragmentData(
       mediaClosed = true,
       stepStatus = null,
       assignment = null,
       coachingStep = step,
       uploadStatus = NetworkState.LOADED,
       fetchData = NetworkState.LOADED,
       learnerComments = "Comments",
       stepCount = "2/4",
       setCoachingMediaClosed = {},
       learnerCommentsAdded = {},
       attachedMedia = null,
       mediaHandler = object : HandleMedia {
           override fun submitMedia() {
           }

           override suspend fun setError(filename: String?) {
            }

           override fun saveExternalMediaUri(media: Pair<MediaType, Uri>?) {
           }
       },
       setCoachingMediaOpened = {}
   )
}
