package com.dalnotix.android.axis.learning

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.service.DalnotixApiClient
import app.firebase.FirebaseManager
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.android.axis.learning.viewmodel.MyCoursesQueryState
import com.dalnotix.api.AssignedCoursesOverview
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponseWithOverview
import com.dalnotix.api.Paging
import com.google.firebase.Timestamp
import com.google.firebase.firestore.QuerySnapshot
import java.io.IOException
import kotlinx.coroutines.tasks.await
import retrofit2.HttpException

/**
 * Exact, case-sensitive type match; a course with no steps returns false.
 */
fun CourseAssignment.isCoachingCourse(): Boolean =
  steps.any { step -> step.type == "coachingAndFeedback" }

/**
 * Paging source for the active courses: in-progress courses first, followed by the not started ones.
 */
class MyActiveCoursesSummaryDataSource(
    private val apiService: DalnotixApiClient,
    private val orgState: MyCoursesQueryState,
    private val userId: String?,
    private val firebaseManager: FirebaseManager,
) : PagingSource<String, Pair<CourseAssignment, ProgressWithCount>>() {

    private var cumulativeCount = 0
    private var unstartedCoachingCourseWithSubmittedCoachingSteps: List<CourseAssignment> =
        emptyList()
    private val inProgressCourseList = mutableListOf<CourseAssignment>()

    /**
     * Always null, so every refresh restarts from the first load and rebuilds the carousel.
     */
    override fun getRefreshKey(state: PagingState<String, Pair<CourseAssignment, ProgressWithCount>>): String? =
        null

    override suspend fun load(params: LoadParams<String>): LoadResult<String, Pair<CourseAssignment, ProgressWithCount>> {
        return try {
            // A null key marks the first load, which also gathers the in-progress carousel.
            if (params.key == null) {
                loadCarouselAndFirstPageOfUnstartedCourses()
            } else {
                val notStartedAssignedCoursesList = mutableListOf<CourseAssignment>()
                var response = loadActiveCourses(params.key, orgState.dueDateEnabled)
                // Keep loading pages until a full page of not started courses is collected
                while (true) {
                    notStartedAssignedCoursesList.addAll(response.result.filterNot { isInProgress(it) })
                    if (!needMoreNotStartedCourses(notStartedAssignedCoursesList, response.paging)) {
                        break
                    }
                    response = loadActiveCourses(response.paging.next, orgState.dueDateEnabled)
                }
                // Taken from the last page fetched in the loop, so the next load continues after
                // every page consumed here.
                val next = response.paging.next

                val notStartedCourseSummaryList =
                    notStartedAssignedCoursesList.map { Pair(it, ProgressWithCount(false, 0)) }

                // Coaching courses with submitted steps are already in the carousel, so they are
                // dropped here to avoid showing them twice.
                val notInProgressCourseList = notStartedCourseSummaryList.filterNot {
                    unstartedCoachingCourseWithSubmittedCoachingSteps.any { unstartedCoachingCourse ->
                        unstartedCoachingCourse.assignedCourseId == it.first.assignedCourseId
                    }
                }
                createNextPageParams(notInProgressCourseList, next)
            }
        } catch (e: IOException) {
            LoadResult.Error(e)
        } catch (e: HttpException) {
            LoadResult.Error(e)
        }
    }

    private fun createNextPageParams(
        data: List<Pair<CourseAssignment, ProgressWithCount>>,
        next: String?
    ): LoadResult.Page<String, Pair<CourseAssignment, ProgressWithCount>> =
        LoadResult.Page(data, null, next)

    /**
     * Loads the in-progress courses for the carousel and the first page of not started courses
     */
    private suspend fun loadCarouselAndFirstPageOfUnstartedCourses(): LoadResult.Page<String, Pair<CourseAssignment, ProgressWithCount>> {

        // Keeps track of how many courses have been loaded so far
        cumulativeCount = 0

        val courseList = mutableListOf<CourseAssignment>()

        // Keep loading while the last loaded course is still in progress
        var response = loadActiveCourses(null, false)
        // Stopping once a page ends with a course that is not in progress relies on in-progress
        // courses coming first in the unsorted order.
        while (true) {
            val paging = response.paging
            val needMoreInProgressCourses = needMoreInProgressCourses(response.result, paging)
            courseList.addAll(response.result)
            // Sums the per-page counts, so adding the remaining count gives the total; e.g. pages
            // of 20 and 20 with 35 remaining give 75.
            cumulativeCount += response.paging.count
            if (!needMoreInProgressCourses) {
                break
            }
            response = loadActiveCourses(paging.next, false)
        }
        // Total count of active courses
        val notStartedCoursesActualCount = response.paging.remaining + cumulativeCount

        // get unstarted coaching courses with submitted steps if coaching and feedback is enabled
        unstartedCoachingCourseWithSubmittedCoachingSteps = if (orgState.coachingAndFeedbackEnabled) {
            // A null userId yields no coaching courses.
            userId?.let { getUnstartedCoachingCoursesWithSubmittedSteps(it) } ?: emptyList()
        } else
            emptyList()
        // Added before the other in-progress courses so coaching courses lead the carousel, latest
        // submission first.
        inProgressCourseList.addAll(unstartedCoachingCourseWithSubmittedCoachingSteps)

        courseList.filter { isInProgress(it) }.let {
            inProgressCourseList.addAll(it)
        }
        courseList.clear()

        // Load the not started courses until a full page is collected
        response = loadActiveCourses(null, orgState.dueDateEnabled)
        while (true) {
            val paging = response.paging
            val next = paging.next
            courseList.addAll(response.result.filter { assignment ->
                !isInProgress(assignment) &&
                        unstartedCoachingCourseWithSubmittedCoachingSteps.none { unstartedCoachingCourse ->
                            unstartedCoachingCourse.assignedCourseId == assignment.assignedCourseId
                        }
            })
            // Whole pages are appended, so the page can exceed LOAD_SIZE; e.g. 15 collected plus a
            // page of 20 gives 35.
            if (!needMoreNotStartedCourses(courseList, paging)) {
                return LoadResult.Page(splitCourseList(courseList, notStartedCoursesActualCount), null, next)
            }
            response = loadActiveCourses(next, orgState.dueDateEnabled)
        }
    }

    /**
     * returns a particular assignment object in a response with its latest timestamp
     */
    private suspend fun getAssignmentWithTimestamp(courseWithSubmittedCoachingSteps: Map.Entry<String, List<CoachingStep>>): Pair<CourseAssignment, Timestamp>? {
        return try {
            val assignedCourseOverviews = apiService.coursesApi.getAssignedCourse(
                assignedCourseId = courseWithSubmittedCoachingSteps.key,
                teamId = ""
            )

            // Completed or started courses are left out, as is a response with no result.
            assignedCourseOverviews.result?.let { assignment ->
                if(CourseAssignmentUtils.isAssignmentCompleted(assignment)
                    || CourseAssignmentUtils.isStarted(assignment)
                ) {
                    null
                } else {
                    val latestTimestampStep =
                        courseWithSubmittedCoachingSteps.value.maxBy { it.lastUpdatedTime!! }
                    Pair(assignment, latestTimestampStep.lastUpdatedTime!!)
                }
            }
        } catch (e: IOException) {
            // A failed fetch drops this one course instead of failing the whole load.
            null
        } catch (e: HttpException) {
            null
        }
    }

    /**
     * A course is in progress when it waits for a sign-off approval, or when it is not completed
     * but at least one of its steps is.
     */
    private fun isInProgress(course: CourseAssignment) : Boolean {
        // Pending approvals count only when remote sign-off is enabled.
        val hasPendingSignOffApproval =  orgState.remoteSignOffEnabled &&
                (CourseAssignmentUtils.hasPendingApprovalForCourse(course) ||
                        CourseAssignmentUtils.hasPendingApprovalForSteps(course))

        return hasPendingSignOffApproval ||
                (course.assigneeCompletionTimestamp == null &&
                        course.steps.any { it.assigneeCompletionTimestamp != null })
    }

    /**
     * An empty page or a missing next token ends the in-progress scan.
     */
    private fun needMoreInProgressCourses(items: List<CourseAssignment>, paging: Paging?): Boolean =
        items.isNotEmpty() && paging?.next != null && isInProgress(items.last())

    /**
     * Stops at a full page or when the server has no more pages.
     */
    private fun needMoreNotStartedCourses(items: List<CourseAssignment>, paging: Paging?): Boolean =
        paging?.next != null && items.size < LoadingConstants.LOAD_SIZE

    /**
     * Returns one page of active courses
     *
     * @param next: the next token returned from the previous load to continue loading.
     * This variable should be null when fetching for the first time
     * @param dueDateSorting: whether the courses are sorted by due date
     */
    private suspend fun loadActiveCourses(
        next: String? = null,
        dueDateSorting: Boolean
    ): NodeResponseWithOverview<List<CourseAssignment>, AssignedCoursesOverview> {

        return apiService.coursesApi.listAssignedCourses(
            state = LoadingConstants.ACTIVE,
            count = LoadingConstants.LOAD_SIZE,
            start = next.orEmpty(),
            dueDatesSorting = dueDateSorting
        )
    }

    // Returns the unstarted courses that have submitted coaching steps, latest submission first.
    suspend fun getUnstartedCoachingCoursesWithSubmittedSteps(currentUserId: String): List<CourseAssignment> {
        val coursesList: QuerySnapshot? =
            firebaseManager.getLearnerCoursesQuery(currentUserId)?.get()?.await()
        val coachingSteps = mutableListOf<CoachingStep>()
        // Documents that do not map to a CoachingStep are skipped.
        coursesList?.documents?.forEach { document ->
            document.toObject(CoachingStep::class.java)?.let { coachingSteps.add(it) }
        }
        val groupedUnstartedCoachingCoursesWithSubmittedSteps = coachingSteps.filter {
            // Steps without a course id cannot be grouped and are dropped.
            it.assignedCourseId != null
        }.groupBy { it.assignedCourseId!! }

        return if(groupedUnstartedCoachingCoursesWithSubmittedSteps.isEmpty()) {
            emptyList()
        } else {
            val unstartedCoachingCoursesWithSubmittedSteps = loadAllUnstartedCoachingCoursesWithTimestamp(
                groupedUnstartedCoachingCoursesWithSubmittedSteps
            )

            // Latest submitted step first.
            unstartedCoachingCoursesWithSubmittedSteps.sortedByDescending {
                it.second
            }.map { it.first }
        }
    }

    suspend fun loadAllUnstartedCoachingCoursesWithTimestamp(
        assignedCourseIdsWithSubmittedCoachingSteps: Map<String, List<CoachingStep>>
    ): List<Pair<CourseAssignment, Timestamp>> {
        var result = emptyList<Pair<CourseAssignment, Timestamp>>()
        for (entry in assignedCourseIdsWithSubmittedCoachingSteps) {
            val courseOverviewWithTimestamp = getAssignmentWithTimestamp(entry)
            courseOverviewWithTimestamp?.let { result += it }
        }
        return result
    }

    /**
     * Pairs the in-progress courses and the not started courses with their progress and count
     * @param items List of not started courses that are loaded
     * @param totalCount total count of active courses
     */
    internal fun splitCourseList(items: List<CourseAssignment>, totalCount: Int): List<Pair<CourseAssignment, ProgressWithCount>> {
        val initialCourseSummaries = mutableListOf<Pair<CourseAssignment, ProgressWithCount>>()

        if(inProgressCourseList.isNotEmpty()){
            // Each in-progress entry carries the carousel size.
            initialCourseSummaries.addAll(inProgressCourseList.map { Pair(it, ProgressWithCount(true, inProgressCourseList.size)) })
        }
        if (items.isNotEmpty()) {
            initialCourseSummaries.addAll(
                items.map {
                    Pair(
                        it, ProgressWithCount(
                            false,
                            totalCount - inProgressCourseList.size
                        )
                    )
                }
            )
        }
        return initialCourseSummaries
    }

    object LoadingConstants {
        const val LOAD_SIZE = 20
        const val ASSIGNED_COURSE_OVERVIEW_LOAD_SIZE = 1
        const val ACTIVE = "active"
    }

}
