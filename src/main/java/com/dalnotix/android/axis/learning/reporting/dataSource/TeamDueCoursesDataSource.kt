/*
 * Loads a team's due-course rows page by page for Paging, adding each learner's profile data to
 * each row. load picks the page number and calls the due-courses endpoint for 100 items. It calls
 * the profile multi-get only for learners not yet cached, then hands the data to
 * createNextPageParams. That method builds the rows and the next key from the response's paging
 * info. The usersData cache is kept across loads of one instance, and IO or HTTP failures become
 * LoadResult.Error.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import api.ApiClient
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.DueItemsQuery
import com.dalnotix.api.MultiGetQuery
import com.dalnotix.api.NumericNodeResponseWithContext
import com.dalnotix.api.TeamContext
import com.dalnotix.api.TeamDueCourseFullData
import com.dalnotix.api.TeamDueCourseItem
import com.dalnotix.s9object.User
import com.dalnotix.s9object.fullName
import java.io.IOException
import retrofit2.HttpException
import retrofit2.awaitResponse

class TeamDueCoursesDataSource(private val apiService: ApiClient,
                               private val queryData: DueItemsQuery, private val teamId: String)
    : PagingSource<Int, TeamDueCourseFullData>() {

    /**
     * Profiles keyed by userId, filled after each successful profile request and never cleared
     * here, so learners already present are not requested again.
     */
    private val usersData = mutableMapOf<String, User>()

    override fun getRefreshKey(state: PagingState<Int, TeamDueCourseFullData>): Int? {
        // With no refresh key, a refresh always reloads from page 1, because load treats every
        // non-Append request as page 1.
        return null} //Nothing to do here as of right now


    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TeamDueCourseFullData> {
        try {
            val currentUserId = apiService.apiContextStore?.apiContext?.account?.s9id

            // Refresh and Prepend both start at page 1; only Append uses the key returned earlier
            // as nextKey.
            val page: Int = if (params is LoadParams.Append){
                params.key
            } else {
                1
            }

            val order = queryData.direction
            val sortBy = queryData.sort
            val filterBy = queryData.dueDateFilter
            // A null sort, direction or filter is sent as an empty string.
            val response = apiService.coursesProgressApi.getTeamDueCourses(
                teamId, page, 100, sortBy.orEmpty(), order.orEmpty(), filterBy.orEmpty())

            val courseData = response.result
            // Only the keys are used below, so this grouping yields the page's distinct learner
            // ids in first-seen order.
            val learnerToCourse = mutableMapOf<String, MutableList<TeamDueCourseItem>>()
            for (data in courseData) {
                val id = data.learnerId
                val courses = learnerToCourse.getOrPut(id) { mutableListOf() }
                courses.add(data)
            }

            val allLearnerIds = learnerToCourse.keys.toList()

            // Example: if the page has learners a, b and c and the cache holds b, only a and c are
            // requested.
            val newLearnerIds = allLearnerIds.toSet() - usersData.keys
            if (newLearnerIds.isNotEmpty()){
                val usersQuery = MultiGetQuery("profile", newLearnerIds.toList(),
                    null, null, mapOf("showFull" to "false"))

                val usersResponse = apiService.apiService.getUsers(usersQuery.getBody())
                val usersResponseResult = usersResponse.awaitResponse()
                if (usersResponseResult.isSuccessful) {
                    // A missing body, result map or "profile" entry throws NullPointerException,
                    // which leaves load because only IOException and HttpException are caught.
                    val result = usersResponseResult.body()!!
                    val usersResult = result.result!!

                    val usersResults = usersResult["profile"]!!.values
                    // Null profile results are dropped, and the rest are keyed by userId so later
                    // lookups by learnerId match.
                    val possibleUsers = usersResults.map { it.result as User? }
                    val newUsers = possibleUsers.filterNotNull().associateBy { it.userId }

                    this.usersData.putAll(newUsers)

                    return createNextPageParams(courseData, usersData, response, currentUserId)
                } else {
                    // A failed profile request fails the whole page, even though the course data
                    // loaded.
                    return LoadResult.Error(Throwable(usersResponseResult.message() ?: "unknown error"))
                }
            } else {
                return createNextPageParams(courseData, usersData, response, currentUserId)
            }
        } catch(e: IOException) {
            return LoadResult.Error(e)
        } catch (e: HttpException) {
            return LoadResult.Error(e)
        }
    }

    /**
     * Turns one response page into Paging rows, joining each item with its cached profile, and
     * derives nextKey and itemsAfter from the response's paging info and item count.
     */
    fun createNextPageParams(
        data: List<TeamDueCourseItem>,
        userMap: Map<String, User>,
        items: NumericNodeResponseWithContext<List<TeamDueCourseItem>, TeamContext>,
        userId: String?
    ): LoadResult.Page<Int, TeamDueCourseFullData> {
        val teamData = data.map {
            // A learner with no cached profile gets an empty name and username.
            val user = userMap[it.learnerId]
            val name = user?.fullName ?: ""
            val displayName = user?.username ?: ""
            // The role comes from the team context, so every row on a page gets the same manager
            // flag.
            val isManager = items.context.role == Role.MANAGER.role
            // Active when the row's learner is the current account, or always when no account id
            // is known.
            val isActive = userId?.let { id -> id == it.learnerId } ?: true

            TeamDueCourseFullData(name, displayName, isManager, isActive, it)
        }

        val currentPage = items.paging

        // Pages are only loaded forward, so there is never a previous key.
        val previousKey = null
        val nextData = currentPage.nextPageStart(items.result.size)
        val nextKey = currentPage.getNextKey(nextData)
        val itemsAfter = currentPage.getItemsAfter(nextData)

        return LoadResult.Page(
            data = teamData,
            prevKey = previousKey,
            nextKey = nextKey,
            itemsAfter = itemsAfter)
    }
}
