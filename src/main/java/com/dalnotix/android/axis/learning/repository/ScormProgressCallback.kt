/*
 * Passes the reply to a SCORM progress request on to a ResultCallback, handing over the whole
 * NodeResponse on success and a text on failure.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.ScormProgress
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScormProgressCallback(private val callback: ResultCallback<in NodeResponse<ScormProgress>>) :
    Callback<NodeResponse<ScormProgress>> {
    override fun onFailure(call: Call<NodeResponse<ScormProgress>>, t: Throwable) {
        callback.onError(t.message ?: "Getting scorm progress Failed ")
    }

    override fun onResponse(
        call: Call<NodeResponse<ScormProgress>>,
        response: Response<NodeResponse<ScormProgress>>
    ) {
        if (response.isSuccessful) {
            val body = response.body()
            // A 2xx reply without a body reaches neither onSuccess nor onError.
            if (body != null) {
                callback.onSuccess(body)
            }
        } else {
            // Non-2xx replies report only the status code, for example "error code: 404", without
            // reading the error body.
            callback.onError("error code: ${response.code()}")
        }
    }
}
