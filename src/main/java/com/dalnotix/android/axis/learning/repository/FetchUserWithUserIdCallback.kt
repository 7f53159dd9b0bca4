/*
 * Delivers the user from a successful response to the callback. Otherwise it reports the failure
 * message or the HTTP code as an error.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.Response
import com.dalnotix.s9object.User
import retrofit2.Call
import retrofit2.Callback

class FetchUserWithUserIdCallback(
    private val callback: ResultCallback<in User>
) : Callback<Response<User>> {
    override fun onFailure(
        call: Call<Response<User>>,
        throwable: Throwable
    ) {
        callback.onError(throwable.message ?: "Fetch User With UserId Failed ")
    }

    override fun onResponse(
        call: Call<Response<User>>,
        response: retrofit2.Response<Response<User>>
    ) {
        if (response.isSuccessful) {
            // A successful response with no body or result calls neither onSuccess nor onError.
            response.body()?.result?.let { callback.onSuccess(it) }
        } else {
            callback.onError("error code: ${response.code()}")
        }
    }
}
