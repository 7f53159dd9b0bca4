/*
 * Fetches one course assignment into a ResultCallback that accepts null, so a missing course can
 * be reported as a success with no value rather than as an error.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.api.NodeHttpException
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SingleCourseCallback(private val callback: ResultCallback<in CourseAssignment?>) : Callback<NodeResponse<CourseAssignment>>{
    override fun onFailure(call: Call<NodeResponse<CourseAssignment>>, t: Throwable) {
        // A NodeHttpException is treated as the course not being there, so onSuccess(null) is
        // called; any other failure gets a fixed message that drops the throwable's text.
        if(t is NodeHttpException) {
            callback.onSuccess(null)
        }
        else {
            callback.onError("Failed to get Course")
        }
    }

    override fun onResponse(
        call: Call<NodeResponse<CourseAssignment>>,
        response: Response<NodeResponse<CourseAssignment>>
    ) {
        if(response.isSuccessful){
            // Only the unwrapped course is passed on, not the NodeResponse; no body passes null.
            callback.onSuccess(response.body()?.result)
            return
        } else {
            // The raw error body text goes to onError, or "error" when there is none.
            callback.onError(response.errorBody()?.string() ?: "error")
        }
    }
}
