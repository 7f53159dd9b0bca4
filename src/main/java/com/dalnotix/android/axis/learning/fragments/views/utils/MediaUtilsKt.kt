/*
 * Media helpers for coaching steps. They derive a step's media kind from the file extension of its
 * storage URL and look up a step's review status in approvals data. They also build storage paths
 * and create a MediaStore video entry for camera capture, reporting failure through HandleMedia.
 */
package com.dalnotix.android.axis.learning.fragments.views.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun CoachingStep.getMimeType(): String? {
    // Null when storageUrl is null or the extension has no known MIME type.
    return this.storageUrl?.let { url ->
        MimeTypeMap.getFileExtensionFromUrl(Uri.parse(url).toString())
            .let { extension ->
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            }
    }
}

fun CoachingStep.getMediaType(): MediaType? {
    val mimeTypeText = getMimeType()
    return when {
        mimeTypeText?.startsWith("image") == true -> MediaType.PHOTOS
        mimeTypeText?.startsWith("video") == true -> MediaType.VIDEO
        else -> null
    }
}

fun CoachingApprovalsStepsData?.isStepApproved(stepId: String): Boolean {
    return this.shouldShowSignOffData(stepId) == StepStatus.APPROVED
}

fun CoachingApprovalsStepsData?.isNotSubmittedStep(stepId: String): Boolean {
    return this.shouldShowSignOffData(stepId) == StepStatus.NOT_SUBMITTED
}

fun CoachingApprovalsStepsData?.shouldShowSignOffData(stepId: String): StepStatus {
    val status = StepStatus.status(
        this?.let {
            // singleOrNull gives null for zero or several matching entries, as do a null receiver
            // and a null status. All of these map to NOT_SUBMITTED.
            it.stepsData?.singleOrNull { stepData ->
                stepData.courseStepId == stepId
            }?.status
        }
    )
    return status
}

fun getCoachingMediaStoragePath(learnerId: String?, assignedCourseStepId: String, type: String?): String {
    // Example: ("a", "s1", "mp4") gives "a/s1.mp4", and null arguments appear as the text null.
    return "$learnerId/$assignedCourseStepId.$type"
}

suspend fun createVideoUri(context: Context, handleMedia: HandleMedia): Uri? {
    val filename = "camera-${System.currentTimeMillis()}.mp4"

    // The millisecond timestamp makes the name differ between captures. On a null insert result,
    // the same filename goes to setError before null is returned.
    return createVideoUri(context, filename) ?: run {
        handleMedia.setError(filename)
        null
    }
}

suspend fun createVideoUri(context: Context, filename: String): Uri? {
    val collection: Uri =
        MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

    // The content resolver insert runs on the IO dispatcher. It may return null, which the
    // overload above turns into an error.
    return withContext(Dispatchers.IO) {
        val videoDetails = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, filename)
        }

        context.contentResolver.insert(collection, videoDetails)
    }
}

internal const val IMAGE_KEY = "image"
internal const val IMAGE_SIZE = 300
