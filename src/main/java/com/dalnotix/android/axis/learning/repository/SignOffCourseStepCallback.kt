/*
 * Reports the outcome of signing off a single course step to a ResultCallback, giving it the full
 * NodeResponse of the CourseAssignment on success.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignOffCourseStepCallback(
    private val callback: ResultCallback<in NodeResponse<CourseAssignment>>
) : Callback<NodeResponse<CourseAssignment>> {

    override fun onFailure(call: Call<NodeResponse<CourseAssignment>>, t: Throwable) {
        callback.onError(t.message ?: "Course step sign-off failed ")
    }

    override fun onResponse(
        call: Call<NodeResponse<CourseAssignment>>,
        response: Response<NodeResponse<CourseAssignment>>
    ) {
        if (response.isSuccessful) {
            val body = response.body()
            // An empty 2xx body leaves the callback without either onSuccess or onError.
            if (body != null) {
                callback.onSuccess(body)
            }
        } else {
            // Only the numeric status goes into the message, for example "error code: 409"; the
            // error body is not read.
            callback.onError("error code: ${response.code()}")
        }
    }
}
