/*
 * Pages a team's assigned courses for one authored course, 100 rows per request, and attaches
 * learner and signer names to each row. load fetches a page and collects the user ids it mentions.
 * It requests profiles only for ids missing from usersData, then passes everything to
 * createNextPageParams to build the rows and the next key.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import api.service.DalnotixApiClient
import com.dalnotix.android.axis.learning.FieldReportAssignedCourseOptions
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.AssignedCoursesRequest
import com.dalnotix.api.MultiGetQuery
import com.dalnotix.api.NumericNodeResponseWithContext
import com.dalnotix.api.TeamAssignmentContext
import com.dalnotix.s9object.User
import com.dalnotix.s9object.fullName
import retrofit2.HttpException
import retrofit2.awaitResponse
import java.io.IOException

class TeamAssignedCoursesDataSource(
    private val apiService: DalnotixApiClient,
    private val queryData: FieldReportAssignedCourseOptions,
) :
    PagingSource<Int, AssignedCourseRequestDetails>() {
    /**
     * Profiles keyed by userId, lasting as long as this source; pages only add to it, so a learner
     * seen on page one costs no request on later pages.
     */
    private val usersData: MutableMap<String, User> = mutableMapOf()

    /**
     * A refresh gets a null key, which load maps to page 1, so every refresh restarts from the
     * top.
     */
    override fun getRefreshKey(state: PagingState<Int, AssignedCourseRequestDetails>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AssignedCourseRequestDetails> {
        return try {
            // Only appends carry a page key; every other load starts at the first page.
            val nextPage = if (params is LoadParams.Append) params.key else 1

            val response = apiService.coursesProgressApi.getTeamAssignedCourses(
                teamId = queryData.teamId,
                authoredCourseId = queryData.authoredCourseId,
                start = nextPage,
                count = 100,
                sort = queryData.sort,
                direction = queryData.direction,
                dueDatesSorting = true,
                courseTypeFilter = queryData.filter
            )
            val data = response.result
            val context = response.context
            // Null signers are dropped and groupBy keys give distinct ids: rows (A, signer null),
            // (B, C), (A, C) yield signers [C] and learners [A, B].
            val signedOffGroups = data.groupBy { it.signedOffBy }.keys.toList().filterNotNull()
            val learnerGroups = data.groupBy { it.learnerId }.keys.toList()
            // Only fetch profiles that are not cached yet.
            val diffMap = (signedOffGroups + learnerGroups) subtract usersData.keys
            // The set difference keeps signer-then-learner order; with B cached the example
            // requests only [C, A], and with every id cached no profile request is made.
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
                // A profile whose result is null is dropped, so that id stays uncached and is
                // requested again by any later page that mentions it.
                val userMap = userValues.associateBy { it.userId }
                usersData.putAll(userMap)
                createNextPageParams(data, usersData, response, context)
            } else {
                LoadResult.Error(Throwable(userResponse.message() ?: "unknown error"))
            }
        } catch (exception: IOException) {
            LoadResult.Error(exception)
        } catch (httpException: HttpException) {
            LoadResult.Error(httpException)
        }
    }

    /**
     * One row per record, in server order; an unknown learner gets empty name and username, and
     * signedOffByFullName is null when there is no signer or no profile for it.
     */
    fun createNextPageParams(
        data: List<AssignedCoursesRequest>,
        userMap: Map<String, User>,
        items: NumericNodeResponseWithContext<List<AssignedCoursesRequest>, TeamAssignmentContext>,
        context: TeamAssignmentContext
    ): LoadResult.Page<Int, AssignedCourseRequestDetails> {
        val assignedCourseRequestDetailsList = data.map {
            val user = userMap[it.learnerId]

            val learnerFullName = user?.fullName ?: ""
            val learnerUsername = user?.username ?: ""

            val signedOffByFullName = userMap[it.signedOffBy]?.fullName
            val isDueDateHide = context.role == Role.MANAGER.role

            AssignedCourseRequestDetails(
            it,
                learnerFullName,
                learnerUsername,
                signedOffByFullName,
                isDueDateHide
            )
        }

        // The next key and remaining count come from the response's paging data and this page's
        // size; prevKey stays null, so the list never loads backward.
        val pageStart = items.paging.nextPageStart(items.result.size)

        return LoadResult.Page(
            data = assignedCourseRequestDetailsList,
            prevKey = null,
            nextKey = items.paging.getNextKey(pageStart),
            itemsAfter = items.paging.getItemsAfter(pageStart)
        )
    }
}
