/*
 * Forwards the reply to an organization info call to a ResultCallback, unwrapping the result from
 * the Response envelope on success and sending a text to onError otherwise.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.Response
import com.dalnotix.s9object.OrganizationResponse
import retrofit2.Call
import retrofit2.Callback

class OrganizationInfoCallback(private val callback: ResultCallback<in OrganizationResponse>) :
    Callback<Response<OrganizationResponse>> {
    override fun onFailure(call: Call<Response<OrganizationResponse>>, throwable: Throwable) {
        // toString is used, so the message includes the exception class name as well as its
        // message.
        callback.onError(throwable.toString())

    }

    override fun onResponse(
        call: Call<Response<OrganizationResponse>>,
        response: retrofit2.Response<Response<OrganizationResponse>>
    ) {
        if (response.isSuccessful) {
            // A successful response without a body or a result is reported as an error.
            val result = response.body()?.result
            if (result != null) callback.onSuccess(result) else callback.onError("error")
        } else {
            // The raw error body text is passed on; when there is no error body, the fixed text
            // "error" is used.
            val message = response.errorBody()?.string() ?: "error"
            callback.onError(message)
        }
    }
}
