/*
 * Passes a fetched course assignment to the callback. A NodeHttpException is reported as
 * "Unauthorized", other failures as their localized message, and non-success responses as their
 * HTTP status code.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.api.NodeHttpException
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetAssignedCourseCallback(
    private val callback: ResultCallback<in CourseAssignment>
) : Callback<NodeResponse<CourseAssignment>> {
    override fun onFailure(
        call: Call<NodeResponse<CourseAssignment>>,
        t: Throwable
    ) {
        if(t is NodeHttpException) {
            callback.onError("Unauthorized")
        } else {
            callback.onError(t.localizedMessage ?: "error")
        }
    }

    override fun onResponse(
        call: Call<NodeResponse<CourseAssignment>>,
        response: Response<NodeResponse<CourseAssignment>>
    ) {
        if (response.isSuccessful) {
            // When the body or result is null, the callback is not called at all.
            response.body()?.result?.let { callback.onSuccess(it) }
        } else {
            callback.onError(response.code().toString())
        }
    }
}
