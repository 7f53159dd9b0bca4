/*
 * Turns the reply of a role lookup into a TeamsFeatureAdminStatus posted on a shared LiveData. A
 * successful reply posts Resource.Success with Admin when the returned role list contains the
 * exact string "team-admin", and NonAdmin otherwise. A network failure posts Resource.Error with
 * the throwable's message. A non-2xx reply posts Resource.Error with the status code as text, e.g.
 * "403".
 */
package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.MutableLiveData
import com.dalnotix.android.axis.learning.TeamsFeatureAdminStatus
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckAdminStatusCallback(private val data: MutableLiveData<Resource<*>>) :
    Callback<NodeResponse<List<String>>> {
    override fun onFailure(call: Call<NodeResponse<List<String>>>, t: Throwable) {
        data.value = Resource.Error<Any>(t.message ?: "Error getting TeamsFeatureAdminStatus")
    }

    override fun onResponse(
        call: Call<NodeResponse<List<String>>>,
        response: Response<NodeResponse<List<String>>>
    ) {
        if (response.isSuccessful) {
            response.body()?.result?.let { AdminRolesList ->
                if (AdminRolesList.contains("team-admin")) {
                    data.value =
                        Resource.Success(TeamsFeatureAdminStatus.Admin())
                } else {
                    data.value =
                        Resource.Success(TeamsFeatureAdminStatus.NonAdmin())
                }
            }
        } else {
            data.value = Resource.Error<Any>(response.code().toString())
        }
    }

}
