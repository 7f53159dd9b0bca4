/*
 * Feeds the Paging library with pages of one learner's course report without a team filter. load
 * requests pages of 100 for the query's learner with its sort, direction and due-date filter.
 * asLoadResultWithContext converts the response, and courseDetailsWithRole tags each item with
 * whether the viewer is that learner and whether the requesting context's role is manager. I/O and
 * HTTP failures become LoadResult.Error instead of being thrown.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.dalnotix.android.axis.learning.reporting.CourseCompletionDetailsWithCurrentUserState
import com.dalnotix.android.axis.learning.reporting.DueCoursesQuery
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.CourseCompletionDetails
import com.dalnotix.api.RequestingContext
import retrofit2.HttpException
import java.io.IOException
import api.service.DalnotixApiClient

class LearnerCoursesDataSource(
    private val apiService: DalnotixApiClient,
    val data: DueCoursesQuery,
    val currentUserId: String?,
) :
    PagingSource<Int, CourseCompletionDetailsWithCurrentUserState>() {
    /**
     * The flags come from the response context and the viewer id, so they are identical across a
     * page. A null currentUserId gives false for the assignee flag.
     */
    fun courseDetailsWithRole(
        items: List<CourseCompletionDetails>,
        context: RequestingContext,
        learnerId: String,
    ) = items.map { item ->
        CourseCompletionDetailsWithCurrentUserState(
            learnerId == currentUserId,
            context.role == Role.MANAGER.role,
            item
        )
    }

    /**
     * With no refresh key, invalidation always reloads from the first page.
     */
    override fun getRefreshKey(state: PagingState<Int, CourseCompletionDetailsWithCurrentUserState>): Int? =
        null

    override suspend fun load(
        params: LoadParams<Int>
    ): LoadResult<Int, CourseCompletionDetailsWithCurrentUserState> =
        try {

            val learnerId = data.learnerId
            // Only Append loads carry a page key. Every other load type fetches page 1.
            val selectedPage = (params as? LoadParams.Append)?.key ?: 1
            val sortOrder = data.direction
            val sortBy = data.sort
            val dueDateFilterOptions = data.dueDateFilter

            // Nulls for sort, direction and filter become empty strings. The team id in the query
            // is not used here.
            val result = apiService.coursesProgressApi.getLearnerCourseReport(
                learnerId,
                selectedPage,
                100,
                sortBy.orEmpty(),
                sortOrder.orEmpty(),
                dueDateFilterOptions.orEmpty(),
            )

            result.asLoadResultWithContext(
                learnerId = data.learnerId,
                convertToItemWithContext = ::courseDetailsWithRole
            )
        } catch (e: IOException) {
            LoadResult.Error(e)
        } catch (e: HttpException) {
            LoadResult.Error(e)
        }

}
