/*
 * Decides whether the user supervises or manages courses from the list of authored assigned
 * courses in the reply, and posts the answer on a shared LiveData. A failed call posts
 * Resource.Error with the throwable's message or a fixed fallback. A non-2xx reply posts the
 * status code as text.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.MutableLiveData
import com.dalnotix.android.axis.learning.SupervisorOrManagerStatus
import com.dalnotix.api.AuthoredAssignedCourse
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckUserIsCourseSupervisorOrManagerCallback(private val data: MutableLiveData<Resource<*>>) :
    Callback<NodeResponse<List<AuthoredAssignedCourse>>> {
    override fun onFailure(
        call: Call<NodeResponse<List<AuthoredAssignedCourse>>>,
        t: Throwable
    ) {
        data.value = Resource.Error<Any>(t.message ?: "Error getting SupervisorOrManagerStatus")
    }

    override fun onResponse(
        call: Call<NodeResponse<List<AuthoredAssignedCourse>>>,
        response: Response<NodeResponse<List<AuthoredAssignedCourse>>>
    ) {
        if (response.isSuccessful) {
            // Only emptiness matters here: a single returned course is enough for
            // ManagerOrSupervisor, and an empty list gives NotManagerOrSupervisor.
            response.body()?.result?.let { ownedCourses ->
                if (ownedCourses.isNotEmpty()) {
                    data.value =
                        Resource.Success(SupervisorOrManagerStatus.ManagerOrSupervisor())
                } else {
                    data.value =
                        Resource.Success(SupervisorOrManagerStatus.NotManagerOrSupervisor())
                }
            }
        } else {
            data.value = Resource.Error<Any>(response.code().toString())
        }
    }

}
