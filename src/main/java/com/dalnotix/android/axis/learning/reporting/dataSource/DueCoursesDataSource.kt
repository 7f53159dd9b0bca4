/*
 * Feeds the Paging library with pages of one learner's due courses within a team. load requests
 * pages of 100 from the team-learner endpoint, using the query's team, learner, sort, direction
 * and due-date filter. asLoadResultWithContext turns the response into a page, and
 * courseDetailsWithTeamRole tags each item with the viewer's relation to it. I/O and HTTP failures
 * become LoadResult.Error.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.dalnotix.android.axis.learning.reporting.CourseCompletionDetailsWithCurrentUserState
import com.dalnotix.android.axis.learning.reporting.DueCoursesQuery
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.CourseCompletionDetails
import com.dalnotix.api.TeamContext
import retrofit2.HttpException
import java.io.IOException
import api.service.DalnotixApiClient

class DueCoursesDataSource(
    private val apiService: DalnotixApiClient,
    val data: DueCoursesQuery,
    val currentUserId: String?,
) :
    PagingSource<Int, CourseCompletionDetailsWithCurrentUserState>() {
    /**
     * Every item in a page gets the same two flags. They come from the viewer id and the
     * response's team role, not from the item itself. A null currentUserId never matches a
     * learner, so the assignee flag is then false.
     */
    fun courseDetailsWithTeamRole(
        items: List<CourseCompletionDetails>,
        context: TeamContext,
        learnerId: String
    ) = items.map { item ->
        CourseCompletionDetailsWithCurrentUserState(
            currentUserId == learnerId,
            Role.MANAGER.role == context.role,
            item
        )
    }

    /**
     * Returning null makes every refresh restart from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, CourseCompletionDetailsWithCurrentUserState>): Int? =
        null

    override suspend fun load(
        params: LoadParams<Int>
    ): LoadResult<Int, CourseCompletionDetailsWithCurrentUserState> = try {

        val filterByTeamId = data.teamId
        val learnerId = data.learnerId
        // Only Append loads use the key. Every other load type fetches page 1.
        val selectedPage = (params as? LoadParams.Append)?.key ?: 1
        val sortOrder = data.direction
        val sortBy = data.sort
        val dueDateFilterOptions = data.dueDateFilter

        // Null sort, direction or filter values are sent as empty strings. Exceptions other than
        // the two caught below propagate out of load.
        val result = apiService.coursesProgressApi.getTeamLearnerDueCourses(
            filterByTeamId,
            learnerId,
            selectedPage,
            100,
            sortBy.orEmpty(),
            sortOrder.orEmpty(),
            dueDateFilterOptions.orEmpty()
        )

        result.asLoadResultWithContext(
            learnerId = data.learnerId,
            convertToItemWithContext = ::courseDetailsWithTeamRole
        )
    } catch (e: IOException) {
        LoadResult.Error(e)
    } catch (e: HttpException) {
        LoadResult.Error(e)
    }
}
