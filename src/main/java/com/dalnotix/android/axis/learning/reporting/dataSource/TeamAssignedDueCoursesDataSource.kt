/*
 * Pages a team's courses with due dates for one authored course, 100 per request, labelling each
 * row with the learner's name and username. As in the assigned-courses source, load fetches a page
 * and requests profiles only for ids not yet cached. Signers are fetched and cached as well,
 * although these rows show only learner details.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import api.service.DalnotixApiClient
import com.dalnotix.android.axis.learning.FieldReportAssignedCourseOptions
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.AssignedDueCoursesRequest
import com.dalnotix.api.MultiGetQuery
import com.dalnotix.api.NumericNodeResponseWithContext
import com.dalnotix.api.TeamAssignmentContext
import com.dalnotix.s9object.User
import com.dalnotix.s9object.fullName
import retrofit2.HttpException
import retrofit2.awaitResponse
import java.io.IOException

class TeamAssignedDueCoursesDataSource(
    private val apiService: DalnotixApiClient,
    private val queryData: FieldReportAssignedCourseOptions,
) :
    PagingSource<Int, AssignedDueCoursesRequestDetails>() {
    /**
     * Per-source profile cache filled by load and read by createNextPageParams; a new source
     * starts empty.
     */
    private val usersData: MutableMap<String, User> = mutableMapOf()

    override fun getRefreshKey(state: PagingState<Int, AssignedDueCoursesRequestDetails>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AssignedDueCoursesRequestDetails> {
        return try {
            // Only appends carry a page key; every other load starts at the first page.
            val nextPage = if (params is LoadParams.Append) params.key else 1

            val response = apiService.coursesProgressApi.getAuthoredCourseTeamDueCourses(
                queryData.teamId,
                queryData.authoredCourseId,
                nextPage,
                100,
                queryData.sort,
                queryData.direction,
                queryData.filter
            )

            val data = response.result
            val context = response.context
            val signedOffGroups = data.groupBy { it.signedOffBy }.keys.toList().filterNotNull()
            val learnerGroups = data.groupBy { it.learnerId }.keys.toList()
            // Only fetch profiles that are not cached yet.
            val diffMap = (signedOffGroups + learnerGroups) subtract usersData.keys
            // If every mentioned learner and signer is already cached, the page is built straight
            // away without a profile call.
            if (diffMap.isEmpty()) {
                return createNextPageParams(data, usersData, response, context)
            }

            val body = MultiGetQuery(
                "profile",
                diffMap.toList(),
                null,
                null,
                mapOf("showFull" to "false")
            ).getBody()

            val userResponse = apiService.apiService.getUsers(body)
                .awaitResponse()
            if (userResponse.isSuccessful) {
                val userValues = userResponse.body()!!.result!!["profile"]!!
                    .values.mapNotNull { it.result }
                val userMap = userValues.associateBy { it.userId }
                usersData.putAll(userMap)
                createNextPageParams(data, usersData, response, context)
            } else {
                // A failed profile call fails the whole page, even though the course rows arrived,
                // so the paging library reports this load as an error.
                LoadResult.Error(Throwable(userResponse.message() ?: "unknown error"))
            }
        } catch (exception: IOException) {
            LoadResult.Error(exception)
        } catch (httpException: HttpException) {
            LoadResult.Error(httpException)
        }
    }

    fun createNextPageParams(
        data: List<AssignedDueCoursesRequest>,
        userMap: Map<String, User>,
        items: NumericNodeResponseWithContext<List<AssignedDueCoursesRequest>, TeamAssignmentContext>,
        context: TeamAssignmentContext
    ): LoadResult.Page<Int, AssignedDueCoursesRequestDetails> {
        val assignedCourseRequestDetailsList = data.map {
            val user = userMap[it.learnerId]

            val learnerFullName = user?.fullName ?: ""
            val learnerUsername = user?.username ?: ""
            // Depends only on the response context, so due dates are hidden on all rows of the
            // page when it reports the manager role, and on none otherwise.
            val isDueDateHide = context.role == Role.MANAGER.role

            AssignedDueCoursesRequestDetails(
                it,
                learnerFullName,
                learnerUsername,
                isDueDateHide
            )
        }

        // The next page key and the count of items after this page are both derived from the start
        // position computed from this page's result size.
        val pageStart = items.paging.nextPageStart(items.result.size)
        return LoadResult.Page(
            data = assignedCourseRequestDetailsList,
            prevKey = null,
            nextKey = items.paging.getNextKey(pageStart),
            itemsAfter = items.paging.getItemsAfter(pageStart)
        )
    }
}
