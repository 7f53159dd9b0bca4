/*
 * Relays the reply to a SCORM course registration call to a ResultCallback, passing the whole
 * NodeResponse with its launch link, not just the result, on success.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.ScormCourseLaunchLink
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterToScormCourseCallback(private val callback: ResultCallback<in NodeResponse<ScormCourseLaunchLink>>) : Callback<NodeResponse<ScormCourseLaunchLink>> {
    override fun onFailure(call: Call<NodeResponse<ScormCourseLaunchLink>>, t: Throwable) {
        callback.onError(t.message ?: "Registering to scorm course Failed ")
    }

    override fun onResponse(
        call: Call<NodeResponse<ScormCourseLaunchLink>>,
        response: Response<NodeResponse<ScormCourseLaunchLink>>
    ) {
        if (response.isSuccessful) {
            val body = response.body()
            // A 2xx reply with no body calls neither onSuccess nor onError.
            if (body != null) {
                callback.onSuccess(body)
            }
        } else {
            // Only the status code is reported, for example "error code: 500"; the error body is
            // not read.
            callback.onError("error code: ${response.code()}")
        }
    }

}
