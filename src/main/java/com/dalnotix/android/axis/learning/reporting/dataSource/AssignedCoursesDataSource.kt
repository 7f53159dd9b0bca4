package com.dalnotix.android.axis.learning.reporting.dataSource

import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.AssignedDueCoursesRequest
import com.dalnotix.api.CourseAssignmentContext
import com.dalnotix.api.DueItemsQuery
import com.dalnotix.api.MultiGetQuery
import com.dalnotix.api.NumericNodeResponseWithContext
import com.dalnotix.s9object.User
import com.dalnotix.s9object.fullName

import f6.s1_2
import f6.u1_2

import api.ApiClient

import xm.c

import retrofit2.HttpException

import java.io.IOException

class AssignedCoursesDataSource(
    private val apiService: ApiClient,
    private val queryData: DueItemsQuery,
    private val authoredCourseId: String,
    private val currentUserId: String?
) : s1_2<Int, DueAssignmentFullData>() {

    /**
     * Profiles are cached by user ID across pages, so learners already seen are not fetched again.
     */
    private val usersData: MutableMap<String, User> = mutableMapOf()

    override fun getRefreshKey(state: u1_2<Int, DueAssignmentFullData>): Int? {
        return null
    }

    override suspend fun load(params: a_2<Int>): b_2<Int, DueAssignmentFullData> {
        // Page numbering starts at 1, which is used whenever params is not a_2.a_3.
        val page = if (params is a_2.a_3) {
            params.a() as Int
        } else {
            1
        }

        try {
            var learnerList: List<AssignedDueCoursesRequest>
            // Page size is fixed at 100, and the sort and filter come from queryData, which cannot
            // change for this instance.
            val response = apiService.getCoursesProgressApi().getAuthoredCourseDueCourses(
                authoredCourseId = authoredCourseId,
                page = page,
                pageSize = 100,
                sort = queryData.sort,
                sortDir = queryData.direction,
                filter = queryData.dueDateFilter
            )
            learnerList = response.result
            // A learner may have several entries on a page, and grouping lists each learner ID
            // once for the profile request.
            val coursesData = learnerList.groupBy { it.learnerId }
            // Only fetch profiles of learners not already cached
            val missingUserDataIds = coursesData.keys.minus(usersData.keys)
            // Every learner on this page is already cached, so no request is made and the whole
            // cache is used for lookup.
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
            val userResponse = apiService.getApiService().batchFetchUsers(userRequest.body)
                .c()
            if (userResponse.e()) {
                // Null profile results are dropped, and those learners get an empty name and
                // username below.
                val userList = userResponse.a()!!.result!!["profile"]!!.values.mapNotNull {
                    it.result as User?
                }.associateBy { it.userId }

                usersData.putAll(userList)
                return createNextPageParams(
                    learnerList, userList, response
                )
            } else {
                return b_2.a_2(Throwable(userResponse.f() ?: "unknown error"))
            }
        } catch (e: IOException) {
            // Only I/O and HTTP failures come back as results; other exceptions propagate.
            return b_2.a_2(e)
        } catch (e: HttpException) {
            return b_2.a_2(e)
        }
    }

    private fun createNextPageParams(
        data: List<AssignedDueCoursesRequest>,
        userMap: Map<String, User>,
        items: NumericNodeResponseWithContext<List<AssignedDueCoursesRequest>, CourseAssignmentContext>
    ): b_2.b_3<Int, DueAssignmentFullData> {
        val usersData = data.map {
            val user = userMap[it.learnerId]
            // One row per due entry, in response order. A missing profile or course name becomes
            // an empty string.
            DueAssignmentFullData(
                isCurrentUser = it.learnerId == currentUserId,
                isCurrentManager = it.roleForLearner == Role.MANAGER.role,
                name = user?.fullName ?: "",
                userName = user?.username ?: "",
                courseName = items.context.courseName ?: "",
                dueDetails = it
            )
        }
        val currentPageStart = nextPageStart(items.paging, items.result.size)
        // No earlier page is ever offered.
        return b_2.b_3(
            data = usersData,
            prevKey = null,
            nextKey = getNextKey(items.paging, currentPageStart),
            itemsAfter = getItemsAfter(items.paging, currentPageStart)
        )
    }
}
