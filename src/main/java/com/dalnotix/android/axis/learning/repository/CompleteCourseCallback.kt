/*
 * Forwards the outcome of a course-completion request to a ResultCallback, unwrapping the
 * CourseAssignment from its NodeResponse.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * [Callback] for completing a course. Returns the completed [CourseAssignment]
 * or an error message on failure.
 */
class CompleteCourseCallback(private val callback: ResultCallback<in CourseAssignment>) :
    Callback<NodeResponse<CourseAssignment>> {
    override fun onFailure(call: Call<NodeResponse<CourseAssignment>>, t: Throwable) {
        callback.onError(t.message ?: "Completing course Failed")
    }

    override fun onResponse(
        call: Call<NodeResponse<CourseAssignment>>,
        response: Response<NodeResponse<CourseAssignment>>
    ) {
        if (response.isSuccessful)
            // The result must be present in any body a successful reply carries. A successful
            // reply with no body calls neither onSuccess nor onError.
            response.body()?.let { callback.onSuccess(it.result!!) }
        else {
            // Builds the error text from the status code, e.g. "error code: 500".
            callback.onError("error code: ${response.code()}")
        }
    }

}
