/*
 * Posts FeedbackData to the inkdoc feedback endpoint and leaves the response payload untyped as
 * Any.
 */
package api.service

import com.dalnotix.api.FeedbackData
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface FeedbackApi {
    @POST("v1/feedback/inkdoc")
    @ReauthRequired
    fun postFeedback(
        @Body createCourseAssignmentParams: FeedbackData
    ): Call<NodeResponse<Any>>
}
