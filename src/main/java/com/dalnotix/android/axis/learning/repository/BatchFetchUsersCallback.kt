package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.MultiGetResponse
import com.dalnotix.s9object.User
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for a batch fetch of users.
 * Converts the list of users returned into a map from the user's ID to the user.
 */
class BatchFetchUsersCallback(
    private val callback: ResultCallback<in Map<String, User>>
) : Callback<MultiGetResponse<User>> {
    override fun onFailure(call: Call<MultiGetResponse<User>>, t: Throwable) {
        callback.onError(t.message ?: "unknown err")
    }

    override fun onResponse(
        call: Call<MultiGetResponse<User>>,
        response: Response<MultiGetResponse<User>>
    ) {
        if (response.isSuccessful) {
            // Only entries under the "profile" key are read; entries with no userId are dropped,
            // and a later duplicate userId replaces an earlier one in the map.
            val users = response.body()!!.result!!["profile"]!!.values
                .filter { it.result?.userId != null }
                .associateBy({ it.result!!.userId }, { it.result!! })
            callback.onSuccess(users)
        } else {
            callback.onError(response.errorBody().toString())
        }
    }
}
