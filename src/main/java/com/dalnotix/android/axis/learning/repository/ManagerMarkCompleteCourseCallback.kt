/*
 * Turns the reply to a manager's mark-complete call for a course into a ResultCallback: a 2xx
 * reply passes on the unwrapped CourseAssignment, while transport failures and non-2xx codes go to
 * onError.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManagerMarkCompleteCourseCallback(private val callback: ResultCallback<in CourseAssignment>) : Callback<NodeResponse<CourseAssignment>> {
    override fun onFailure(call: Call<NodeResponse<CourseAssignment>>, t: Throwable) {
        // Failures are logged and reported to onError.
        LogUtils.logError("ReportingRepository", t.message)
        // When the throwable has no message, a fixed text is sent, so onError always gets a
        // non-null string.
        callback.onError(t.message ?: "Manager mark complete failed")
    }

    override fun onResponse(
        call: Call<NodeResponse<CourseAssignment>>,
        response: Response<NodeResponse<CourseAssignment>>
    ) {
        if (response.isSuccessful) {
            val course = response.body()
            // A 2xx reply whose body or result is null calls neither onSuccess nor onError, but
            // the debug line below is still logged.
            course?.let {
                course.result?.let { callback.onSuccess(it) }
            }
            LogUtils.logDebug("ReportingRepository", "manager mark complete course successful")
        } else {
            // Only the HTTP status is reported and the error body is not read; a 403 gives
            // "Manager mark complete failed - error code: 403".
            callback.onError("Manager mark complete failed - error code: ${response.code()}")
        }
    }

}
