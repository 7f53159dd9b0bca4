/*
 * Forwards the reply of a course-step completion to a ResultCallback. Unlike
 * CompleteCourseCallback, it passes the whole NodeResponse rather than only its CourseAssignment.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * [Callback] for completing a course step.
 * Returns updated [CourseAssignment] as [NodeResponse] or an error message on failure.
 */
class CompleteCourseStepCallback(private val callback: ResultCallback<in NodeResponse<CourseAssignment>>) :
    Callback<NodeResponse<CourseAssignment>> {
    override fun onFailure(call: Call<NodeResponse<CourseAssignment>>, t: Throwable) {
        callback.onError(t.message ?: "Course step completion Status Failed ")
    }

    override fun onResponse(
        call: Call<NodeResponse<CourseAssignment>>,
        response: Response<NodeResponse<CourseAssignment>>
    ) {
        if (response.isSuccessful)
            // The body is handed over unchanged, so the caller gets the NodeResponse's other
            // fields and must handle a null result itself.
            response.body()?.let { callback.onSuccess(it) }
        else {
            // Builds the error text from the status code, e.g. "error code: 401".
            callback.onError("error code: ${response.code()}")
        }
    }

}
