/*
 * Pages through published courses. Each page is appended to a shared list, and the repository is
 * asked to fetch the next page until a response has no next link. The full list then goes to the
 * callback once. A failure on any page reports only an error, so the pages gathered so far are
 * never delivered.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.PublishedCourse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FetchPublishedCoursesCallback(
    private val callback: ResultCallback<in List<PublishedCourse>>,
    private val completeListPublishedCourses: ArrayList<PublishedCourse>,
    private val repository: LearningRepository,
) : Callback<NodeResponse<List<PublishedCourse>>> {
    override fun onFailure(
        call: Call<NodeResponse<List<PublishedCourse>>>,
        t: Throwable,
    ) {
        callback.onError(t.message ?: "unknown err")
    }

    override fun onResponse(
        call: Call<NodeResponse<List<PublishedCourse>>>,
        response: Response<NodeResponse<List<PublishedCourse>>>,
    ) {
        if (response.isSuccessful) {
            // A missing body or result counts as an empty page, so paging still goes on or ends
            // normally.
            val publishedCourses = response.body()?.result?.map { it } ?: emptyList()
            val paging = response.body()?.paging
            completeListPublishedCourses.addAll(publishedCourses)
            if (paging?.next != null) {
                repository.fetchPublishedCourses(
                    paging.next!!,
                    completeListPublishedCourses,
                    callback
                )
            } else {
                // The shared mutable list itself is delivered, not a copy.
                callback.onSuccess(completeListPublishedCourses)
            }
        } else {
            callback.onError(response.message() ?: "unknown error")
        }
    }
}
