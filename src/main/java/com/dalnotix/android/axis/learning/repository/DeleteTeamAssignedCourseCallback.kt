package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for deleting a team's course assignment.
 * Returns the string in the response body if successful or an error message on failure.
 */
class DeleteTeamAssignedCourseCallback(
    private val callback: ResultCallback<in String>,
    private val assignedCourseId: String
) : Callback<NodeResponse<String>> {

    override fun onFailure(
        call: Call<NodeResponse<String>>,
        t: Throwable
    ) {
        // The fallback message, naming the assignment and the throwable, is used only when the
        // throwable has no message.
        callback.onError(
            t.message
                ?: "Failed to delete course assignment $assignedCourseId. $t"
        )
    }

    override fun onResponse(
        call: Call<NodeResponse<String>>,
        response: Response<NodeResponse<String>>
    ) {
        if (response.isSuccessful) {
            // A missing body calls neither onSuccess nor onError; a null result throws.
            response.body()?.let { callback.onSuccess(it.result!!) }
        } else {
            callback.onError("Failed to delete course assignment $assignedCourseId - error code: ${response.code()}")
        }
    }
}
