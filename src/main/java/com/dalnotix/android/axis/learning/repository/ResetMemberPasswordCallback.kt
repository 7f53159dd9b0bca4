/*
 * Relays the reply to a member password reset call to a ResultCallback, passing the whole Response
 * body on success and a text on failure.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.Response
import retrofit2.Call
import retrofit2.Callback

class ResetMemberPasswordCallback(private val callback: ResultCallback<in Response<*>>) :
    Callback<Response<*>> {
    override fun onFailure(call: Call<Response<*>>, throwable: Throwable) {
        callback.onError(throwable.toString())

    }

    override fun onResponse(
        call: Call<Response<*>>,
        response: retrofit2.Response<Response<*>>
    ) {
        if (response.isSuccessful) {
            // A 2xx reply is expected to carry a body; with none, the !! throws a
            // NullPointerException and no callback method is called.
            val body = response.body()!!
            callback.onSuccess(body)
        } else {
            val message = response.errorBody()?.string() ?: "error"
            callback.onError(message)
        }
    }
}
