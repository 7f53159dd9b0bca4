/*
 * Loads pages of learners' due assignments for one authored course for Paging and attaches learner
 * profile data to each row. Each load fetches up to 100 rows, then requests profiles only for
 * learner ids missing from the usersData cache, which lives as long as this source.
 * createNextPageParams joins every row with its cached profile and the course name from the
 * response, and derives the next key from the response's paging info.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.AssignedDueCoursesRequest
import com.dalnotix.api.CourseAssignmentContext
import com.dalnotix.api.DueItemsQuery
import com.dalnotix.api.MultiGetQuery
import com.dalnotix.api.NumericNodeResponseWithContext
import com.dalnotix.s9object.User
import com.dalnotix.s9object.fullName

import androidx.paging.PagingSource
import androidx.paging.PagingState

import api.ApiClient

import retrofit2.awaitResponse

import retrofit2.HttpException

import java.io.IOException

class AssignedCoursesDataSource(
    private val apiService: ApiClient,
    private val queryData: DueItemsQuery,
    private val authoredCourseId: String,
    private val currentUserId: String?
) : PagingSource<Int, DueAssignmentFullData>() {

    /**
     * Profiles keyed by userId and kept across loads, so later pages skip learners already seen.
     */
    private val usersData: MutableMap<String, User> = mutableMapOf()

    /**
     * Returning null makes an invalidated source restart from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, DueAssignmentFullData>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, DueAssignmentFullData> {
        // Page numbering starts at 1, which is used whenever params is not an Append.
        val page = if (params is LoadParams.Append) {
            params.key
        } else {
            1
        }

        try {
            var learnerList: List<AssignedDueCoursesRequest>
            // The page key is sent as the start position with a fixed count of 100, and null sort
            // or filter values are sent as empty strings.
            val response = apiService.coursesProgressApi.getAuthoredCourseDueCourses(
                authoredCourseId = authoredCourseId,
                start = page,
                count = 100,
                sort = queryData.sort.orEmpty(),
                direction = queryData.direction.orEmpty(),
                dueDateFilter = queryData.dueDateFilter.orEmpty()
            )
            learnerList = response.result
            // The keys are the distinct learners on this page; for example, rows for A, A and B,
            // with A cached, leave only B to fetch.
            val coursesData = learnerList.groupBy { it.learnerId }
            // Only fetch profiles of learners not already cached
            val missingUserDataIds = coursesData.keys.minus(usersData.keys)
            if (missingUserDataIds.isEmpty()) {
                return createNextPageParams(learnerList, usersData, response)
            }
            val userRequest = MultiGetQuery(
                "profile",
                missingUserDataIds.toList(),
                null,
                null,
                mapOf(
                    "showFull" to "false"
                )
            )
            val userResponse = apiService.apiService.getUsers(userRequest.getBody())
                .awaitResponse()
            if (userResponse.isSuccessful) {
                // Null results are dropped, and the rest are keyed by userId before being merged
                // into the cache.
                val userList = userResponse.body()!!.result!!["profile"]!!.values.mapNotNull {
                    it.result as User?
                }.associateBy { it.userId }

                usersData.putAll(userList)
                return createNextPageParams(
                    learnerList, usersData, response
                )
            } else {
                // A failed profile request fails the whole page, even though the course rows
                // loaded.
                return LoadResult.Error(Throwable(userResponse.message() ?: "unknown error"))
            }
        } catch (e: IOException) {
            return LoadResult.Error(e)
        } catch (e: HttpException) {
            return LoadResult.Error(e)
        }
    }

    private fun createNextPageParams(
        data: List<AssignedDueCoursesRequest>,
        userMap: Map<String, User>,
        items: NumericNodeResponseWithContext<List<AssignedDueCoursesRequest>, CourseAssignmentContext>
    ): LoadResult.Page<Int, DueAssignmentFullData> {
        // Learners without a cached profile get an empty name and username.
        val usersData = data.map {
            val user = userMap[it.learnerId]
            DueAssignmentFullData(
                currentUserIsAssignee = it.learnerId == currentUserId,
                isUserManager = it.roleForLearner == Role.MANAGER.role,
                learnerName = user?.fullName ?: "",
                userName = user?.username ?: "",
                courseName = items.context.courseName ?: "",
                assignmentData = it
            )
        }
        // The next key and the remaining-item count both derive from how many rows this response
        // returned, and prevKey stays null, so paging only appends.
        val currentPageStart = items.paging.nextPageStart(items.result.size)
        return LoadResult.Page(
            data = usersData,
            prevKey = null,
            nextKey = items.paging.getNextKey(currentPageStart),
            itemsAfter = items.paging.getItemsAfter(currentPageStart)
        )
    }
}
