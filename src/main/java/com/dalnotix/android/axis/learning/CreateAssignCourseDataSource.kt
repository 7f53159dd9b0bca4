package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData

import api.service.ApiClient

import com.dalnotix.android.axis.NetworkState
import com.dalnotix.api.CourseAssignmentCreate
import com.dalnotix.api.NodeResponse
import com.dalnotix.axis.CreateCourseAssignmentParams

import xm.b_2
import xm.d_2
import xm.s_2

class CreateAssignCourseDataSource(
    private val apiService: ApiClient,
    createCourseAssignmentList: List<CreateCourseAssignmentParams>
) {
    private var retry: (() -> Unit)? = null

    val networkState = MutableLiveData<NetworkState>()

    val courseAssignmentCreateList = MutableLiveData<List<CourseAssignmentCreate>>()

    /**
     * The request starts during construction, so networkState is LOADING once the object exists.
     * setValue must run on the main thread.
     */
    init {
        createAssignCourse(createCourseAssignmentList)
    }

    internal fun createAssignCourse(createCourseAssignmentList: List<CreateCourseAssignmentParams>) {
        networkState.setValue(NetworkState.LOADING)

        apiService.getCoursesApi().createCourseAssignments(createCourseAssignmentList)
            .K(object : d_2<NodeResponse<List<CourseAssignmentCreate>>> {
                override fun onResponse(
                    call: b_2<NodeResponse<List<CourseAssignmentCreate>>>,
                    response: s_2<NodeResponse<List<CourseAssignmentCreate>>>
                ) {
                    if (response.e()) {
                        // Only a body whose info status is 201 updates state. LOADED is set before
                        // the created list is published.
                        response.a()?.let { response ->
                            if (response.info?.status == 201) {
                                retry = null
                                networkState.setValue(NetworkState.LOADED)
                                courseAssignmentCreateList.setValue(response.result!!)
                            }
                        }
                    } else {
                        // A failed response keeps a retry that resends the same parameter list and
                        // repeats the LOADING, result cycle.
                        retry = {
                            createAssignCourse(createCourseAssignmentList)
                        }
                        networkState.setValue(
                            NetworkState.error(
                                response.f() ?: "unknown error"
                            )
                        )
                    }
                }

                override fun onFailure(
                    call: b_2<NodeResponse<List<CourseAssignmentCreate>>>,
                    t: Throwable
                ) {
                    // A failed call also keeps a retry with the same list; a missing message
                    // becomes "unknown err".
                    retry = {
                        createAssignCourse(createCourseAssignmentList)
                    }
                    networkState.setValue(NetworkState.error(t.message ?: "unknown err"))
                }
            })
    }
}
