/*
 * Loads team members' course reports in pages of 100 and joins each report with its learner's
 * profile before handing it to Paging. Each load fetches one page from the reporting API and sends
 * the learner ids on it in a single batch profile request. The two results are then matched by
 * learner id. The next key and remaining count come from the report response's paging data, so a
 * missing profile never shifts page positions.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import com.dalnotix.api.FieldReportQuery
import com.dalnotix.api.LearnerCourseReport
import com.dalnotix.api.LearnerCourseReportData
import com.dalnotix.api.MultiGetQuery
import com.dalnotix.api.NumericNodeResponse
import com.dalnotix.s9object.fullName
import api.service.DalnotixApiClient
import api.service.ReportingApi
import retrofit2.HttpException
import retrofit2.awaitResponse
import java.io.IOException

class TeamDetailsMembersDataSource(
    private val apiService: DalnotixApiClient,
    private val fieldReportApi: ReportingApi,
    private val data: FieldReportQuery,
    private val teamId: String
) : PagingSource<Int, LearnerCourseReportData>() {

    /**
     * Builds a forward-only page with a null prevKey. The next key and trailing count come from
     * the report response's paging block and its result size, not from the joined list, which can
     * be shorter.
     */
    fun createNextPageParams(
        learnerData: List<LearnerCourseReportData>,
        items: NumericNodeResponse<List<LearnerCourseReport>>
    ): LoadResult.Page<Int, LearnerCourseReportData> {
        val nextPageStart = items.paging.nextPageStart(items.result.size)
        return LoadResult.Page(
            data = learnerData,
            prevKey = null,
            nextKey = items.paging.getNextKey(nextPageStart),
            itemsAfter = items.paging.getItemsAfter(nextPageStart)
        )
    }

    override fun getRefreshKey(state: PagingState<Int, LearnerCourseReportData>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, LearnerCourseReportData> {
        return try {

            val response = fieldReportApi.getTeamMembers(
                teamId = teamId,
                start = if (params is LoadParams.Append) params.key else 1,
                count = 100,
                q = data.q ?: "",
                sort = data.sort.orEmpty(),
                direction = data.direction.orEmpty(),
                filter = data.courseTypeFilter.orEmpty()
            )

            val learnerCourses = response.result

            // For example, reports for learners A, A and B give the keys [A, B], so two profiles
            // are requested while all three reports are kept.
            val groupedByLearnerId = learnerCourses.groupBy { it.learnerId }
            val distinctLearnerIds = groupedByLearnerId.keys.toList()

            // Profiles of all learners on this page are fetched in one batch request
            val usersQuery = MultiGetQuery(
                "profile",
                distinctLearnerIds.distinct(),
                null,
                null,
                mapOf("showFull" to "false")
            ).getBody()

            val userResult = apiService.apiService.getUsers(usersQuery).awaitResponse()

            return if (userResult.isSuccessful) {
                // Profile entries that have no result are dropped here.
                val users = userResult.body()!!.result!!["profile"]!!.values.mapNotNull { it.result }
                val usersMapById = users.associateBy { it.userId }
                // A report whose learner has no returned profile is left out of the page, and the
                // remaining entries keep the report order. This local value shadows the query
                // property inside this block.
                val data = learnerCourses.mapNotNull { learnerCourse ->

                    usersMapById[learnerCourse.learnerId]?.let { user ->
                        LearnerCourseReportData(
                            user.fullName,
                            user.username,
                            // Without a known account id the entry counts as the current user
                            apiService.apiContextStore?.apiContext?.account?.s9id?.let {
                                it == learnerCourse.learnerId
                            } != false,
                            learnerCourse
                        )
                    }
                }

                createNextPageParams(data, response)
            } else {
                // A failed profile request fails the whole page, even though the report request
                // succeeded.
                LoadResult.Error(Throwable(userResult.message() ?: "unknown error"))
            }

        } catch (exception: IOException) {
            // Only IO and HTTP exceptions become error results, and any other exception thrown in
            // this load reaches the caller.
            LoadResult.Error(exception)
        } catch (exception: HttpException) {
            LoadResult.Error(exception)
        }
    }
}
