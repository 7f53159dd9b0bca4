/*
 * Reports whether the user has any published courses to assign, posting the answer on a shared
 * LiveData. A successful reply posts Resource.Success with HasCourses when the returned list has
 * at least one entry, and NoCourses when it is empty. The courses themselves are not inspected.
 * Failures post Resource.Error with the throwable's message or a fixed fallback. Non-2xx replies
 * post the status code as text.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.MutableLiveData
import com.dalnotix.android.axis.learning.UserHasCoursesToAssign
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.PublishedCourse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckUserHasCoursesToAssignCallback(private val data: MutableLiveData<Resource<*>>) :
    Callback<NodeResponse<List<PublishedCourse>>> {
    override fun onFailure(call: Call<NodeResponse<List<PublishedCourse>>>, t: Throwable) {
        data.value = Resource.Error<Any>(t.message ?: "Error getting UserHasCoursesToAssign")
    }

    override fun onResponse(
        call: Call<NodeResponse<List<PublishedCourse>>>,
        response: Response<NodeResponse<List<PublishedCourse>>>
    ) {
        if (response.isSuccessful) {
            response.body()?.result?.let { coursesToAssign ->
                if (coursesToAssign.isNotEmpty()) {
                    data.value =
                        Resource.Success(UserHasCoursesToAssign.HasCourses())
                } else {
                    data.value =
                        Resource.Success(UserHasCoursesToAssign.NoCourses())
                }
            }
        } else {
            data.value = Resource.Error<Any>(response.code().toString())
        }
    }

}
