/*
 * Sends a batch of course assignments to the server as soon as it is constructed and reports
 * progress through two LiveData fields. networkState moves to LOADING, then to LOADED or an error,
 * and courseAssignmentCreateList receives the created assignments after LOADED is set. On an error
 * response or a transport failure, a closure that repeats the same request is stored in retry, and
 * a 201 reply clears it.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData

import api.service.ApiClient

import com.dalnotix.android.axis.NetworkState
import com.dalnotix.api.CourseAssignmentCreate
import com.dalnotix.api.NodeResponse
import com.dalnotix.axis.CreateCourseAssignmentParams

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateAssignCourseDataSource(
    private val apiService: ApiClient,
    createCourseAssignmentList: List<CreateCourseAssignmentParams>
) {
    private var retry: (() -> Unit)? = null

    val networkState = MutableLiveData<NetworkState>()

    val courseAssignmentCreateList = MutableLiveData<List<CourseAssignmentCreate>>()

    init {
        createAssignCourse(createCourseAssignmentList)
    }

    internal fun createAssignCourse(createCourseAssignmentList: List<CreateCourseAssignmentParams>) {
        // setValue must run on the main thread, so this method has to be called there; the
        // callbacks also use setValue, relying on Retrofit on Android delivering them on the main
        // thread.
        networkState.setValue(NetworkState.LOADING)

        apiService.coursesApi.assignCourses(createCourseAssignmentList)
            .enqueue(object : Callback<NodeResponse<List<CourseAssignmentCreate>>> {
                override fun onResponse(
                    call: Call<NodeResponse<List<CourseAssignmentCreate>>>,
                    response: Response<NodeResponse<List<CourseAssignmentCreate>>>
                ) {
                    if (response.isSuccessful) {
                        // Only a 201 Created reply updates state. LOADED is set before the created
                        // list is published.
                        val code = response.code()
                        response.body()?.let { response ->
                            if (code == 201) {
                                retry = null
                                networkState.setValue(NetworkState.LOADED)
                                courseAssignmentCreateList.setValue(response.result!!)
                            }
                        }
                    } else {
                        // The closure captures the original list, so a retry resends exactly the
                        // same batch.
                        retry = {
                            createAssignCourse(createCourseAssignmentList)
                        }
                        networkState.setValue(
                            NetworkState.error(
                                response.message() ?: "unknown error"
                            )
                        )
                    }
                }

                override fun onFailure(
                    call: Call<NodeResponse<List<CourseAssignmentCreate>>>,
                    t: Throwable
                ) {
                    retry = {
                        createAssignCourse(createCourseAssignmentList)
                    }
                    // Transport failures, such as no connectivity, arrive here rather than in
                    // onResponse, so they never carry an HTTP code.
                    networkState.setValue(NetworkState.error(t.message ?: "unknown err"))
                }
            })
    }
}
