/*
 * Drives course assignment: it turns chosen courses and assignees into assignment requests, loads
 * published courses, and filters them by title for search. Both assign methods build one request
 * for each assignee-course pair and pass the list to createCourseAssignment, which creates a
 * repository call and takes that call's network state. setCourseFilterData must run before
 * handleFilterText, because the filter reads the lists it stores. Search results go out as
 * one-shot events, and an internet-connection flag is kept separately for the view.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.CourseSearchState
import com.dalnotix.android.axis.learning.CreateAssignCourseDataSource
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.axis.CreateCourseAssignmentParams
import com.dalnotix.s9object.User

class AssignCourseViewModel(
    private val repository: LearningRepository,
    val orgFeaturesLiveData: OrgFeaturesLiveData
) : ViewModel() {
    /**
     * Set only when an assign method runs, so reading it earlier throws
     * UninitializedPropertyAccessException. Each assignment replaces it with a new LiveData
     * instance, so observers must subscribe again after every call.
     */
    lateinit var assignCourseNetworkState: MutableLiveData<NetworkState>
    private lateinit var assignmentCall: CreateAssignCourseDataSource
    val teamsFlag = repository.checkTeamsFeatureStatus(orgFeaturesLiveData)
    private var unselectedCoursesList: List<PublishedCourse> = emptyList()
    private var allCoursesList: List<PublishedCourse> = emptyList()
    /**
     * Starts with an Empty search state wrapped in OneShotValue.
     */
    private val _handleSearchEvent = MutableLiveData<OneShotValue<CourseSearchState>>(
        OneShotValue(
            CourseSearchState.Empty()
        )
    )
    val handleSearchEvent: LiveData<OneShotValue<CourseSearchState>> = _handleSearchEvent

    private fun createCourseAssignment(
        createCourseAssignmentList: List<CreateCourseAssignmentParams>
    ) {
        assignmentCall = repository.createAssignedCourseCall(createCourseAssignmentList)
        assignCourseNetworkState = assignmentCall.networkState
    }

    fun assignCoursesTeamsOff(
        courseList: Array<PublishedCourse>, assigneesList: Array<User>,
        supervisorsList: Array<User>
    ) {
        val createCourseAssignmentList: MutableList<CreateCourseAssignmentParams> = arrayListOf()
        val supervisors: MutableList<String> = arrayListOf()
        //convert User Objects to supervisor Id array
        if (supervisorsList.isNotEmpty()) {
            // Collects the supervisor userIds; every params entry built below shares this same
            // list object.
            supervisorsList.mapTo(supervisors) { it.userId }
        }
        // Builds the cross product: 2 assignees and 3 courses give 6 params, all with the same
        // supervisors. An empty array on either side yields an empty request list.
        assigneesList.forEach { assignee ->
            courseList.forEach { course ->
                createCourseAssignmentList.add(
                    CreateCourseAssignmentParams(
                        course.publishedCourseId, assignee.userId, supervisors
                    )
                )
            }
        }
        createCourseAssignment(createCourseAssignmentList)
    }

    fun assignCoursesTeamsOn(
        courseList: Array<PublishedCourse>, assigneesList: Array<TeamMember>
    ) {
        val createCourseAssignmentList: MutableList<CreateCourseAssignmentParams> = arrayListOf()
        // Same pairing as the teams-off variant, but the params carry no supervisor list.
        assigneesList.forEach { assignee ->
            courseList.forEach { course ->
                createCourseAssignmentList.add(
                    CreateCourseAssignmentParams(
                        course.publishedCourseId, assignee.userId
                    )
                )
            }
        }
        createCourseAssignment(createCourseAssignmentList)
    }

    private val _publishedCoursesNetworkState = MutableLiveData<NetworkState>()
    val publishedCoursesNetworkState = _publishedCoursesNetworkState
    private val _publishedCourses = MutableLiveData<List<PublishedCourse>>()
    val publishedCourses = _publishedCourses
    /**
     * Passes null as the first argument. On success the list is set before the state becomes
     * LOADED.
     */
    fun getCoursesList() {
        repository.fetchPublishedCourses(
            null,
            callback = object : ResultCallback<List<PublishedCourse>> {
                override fun onSuccess(data: List<PublishedCourse>) {
                    _publishedCourses.value = data
                    _publishedCoursesNetworkState.value = NetworkState.LOADED
                }

                override fun onError(message: String) {
                    _publishedCoursesNetworkState.value = NetworkState.error(message)
                }
            })
    }

    fun handleFilterText(filterText: String) {
        // An empty filter restores the whole unselected list instead of filtering it.
        if (filterText == "") {
            _handleSearchEvent.value =
                OneShotValue(CourseSearchState.AllCourses(unselectedCoursesList))
        } else {
            val searchedCourses: MutableList<PublishedCourse> = arrayListOf()
            // Title matching ignores case.
            val filteredAllCoursesList = unselectedCoursesList.filter { course ->
                course.title.contains(filterText, true)
            }
            searchedCourses.addAll(filteredAllCoursesList)
            // Selected courses are searched only when no unselected course matches and a selection
            // was removed. Example: all courses are [Safety, Fire] and Safety is selected, so
            // "saf" matches nothing in [Fire] and then finds Safety.
            if (searchedCourses.isEmpty() && unselectedCoursesList != allCoursesList) {
                val filteredAllCoursesList = allCoursesList.filter { course ->
                    course.title.contains(filterText, true)
                }
                searchedCourses.addAll(filteredAllCoursesList)
            }
            // WithoutResults carries the query when neither pass matched; otherwise the matches
            // are emitted.
            if (searchedCourses.isEmpty())
                _handleSearchEvent.value =
                    OneShotValue(CourseSearchState.WithoutResults(filterText))
            else
                _handleSearchEvent.value =
                    OneShotValue(CourseSearchState.FilteredCourses(searchedCourses))
        }
    }

    fun setCourseFilterData(
        selectedCourseList: List<PublishedCourse>,
        allCoursesList: List<PublishedCourse>
    ) {
        // minus removes every element equal to a selected course, so this depends on
        // PublishedCourse equality. An empty selection keeps the full list.
        unselectedCoursesList = if (selectedCourseList.isEmpty()) {
            allCoursesList
        } else {
            allCoursesList.minus(selectedCourseList)
        }
        this.allCoursesList = allCoursesList
    }

    /**
     * Stays true until the view reports otherwise through setInternetConnection.
     */
    private val _internetConnection = MutableLiveData(true)
    val internetConnection: LiveData<Boolean> = _internetConnection

    fun setInternetConnection(isInternetAvailable: Boolean) {
        _internetConnection.value = isInternetAvailable
    }
}
