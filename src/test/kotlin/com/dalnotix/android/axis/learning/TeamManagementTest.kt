package com.dalnotix.android.axis.learning

import android.widget.TextView
import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.MainActivity
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.reporting.ReportingRepository
import com.dalnotix.android.axis.learning.reporting.dataSource.AssignedCoursesDataSource
import com.dalnotix.android.axis.learning.reporting.dataSource.ReportingCourseTeamsDataSource
import com.dalnotix.android.axis.learning.reporting.dataSource.ReportingTeamsDataSource
import com.dalnotix.android.axis.learning.reporting.dataSource.TeamDetailsCoursesDataSource
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.viewmodel.AssignAssigneesViewModel
import com.dalnotix.android.axis.learning.viewmodel.AssignAssigneesViewModelFactory
import com.dalnotix.android.axis.learning.viewmodel.AssignCourseViewModel
import com.dalnotix.android.axis.learning.viewmodel.AssignCourseViewModelProviderFactory
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.DueItemsQuery
import com.dalnotix.api.FieldReportQuery
import com.dalnotix.api.MarkCourseCompleteRequestBody
import com.dalnotix.axis.CreateCourseAssignmentParams
import com.dalnotix.axis.Site
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.TestApp
import testsupport.await
import testsupport.seedOrgFeatures
import testsupport.settle
import testsupport.signedIn
import testsupport.views

/** Team management as mara (manager of team t1) does it, through the view models and sources the screens call. */
@RunWith(RobolectricTestRunner::class)
class TeamManagementTest {
    private val app get() = ApplicationProvider.getApplicationContext<DalnotixApplication>()

    /** Signs mara in as the login ends: a token the backend knows and her organisation's site, handed to the app. */
    @Before
    fun signIn() {
        signedIn { site = Site().apply { organizationId = "org1" } }
    }

    /** TM7, TM8, TM10: pick a published course (search included), pick a team member, assign. */
    @Test
    fun assignsAPublishedCourseToATeamMember() {
        val repository = ServiceLocator.instance(app).getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository
        val courses = AssignCourseViewModelProviderFactory(repository, OrgFeaturesLiveData.get(app)).create(AssignCourseViewModel::class.java)
        courses.getCoursesList()
        await { courses.publishedCourses.value != null }
        val course = courses.publishedCourses.value!!.single { it.title == "Kitchen Onboarding" }
        courses.setCourseFilterData(emptyList(), courses.publishedCourses.value!!)
        courses.handleFilterText("kitchen")
        assertTrue(courses.handleSearchEvent.value!!.peekValue() is CourseSearchState.FilteredCourses)
        courses.handleFilterText("no such course")
        assertTrue(courses.handleSearchEvent.value!!.peekValue() is CourseSearchState.WithoutResults)

        val people = AssignAssigneesViewModelFactory(OrgFeaturesLiveData.get(app), repository).create(AssignAssigneesViewModel::class.java)
        people.fetchTeamMembers("t1")
        await { people.teamMemberList.value != null }
        val ted = people.teamMemberList.value!!.single { it.username == "ted" }

        courses.assignCoursesTeamsOn(arrayOf(course), arrayOf(ted))
        await { courses.assignCourseNetworkState.value == NetworkState.LOADED }
        val assigned = URL(TestApp.backend.baseUrl() + "v1/assignedCourses?teamId=t1&access_token=tok-u1").readText()
        assertTrue(assigned, assigned.contains("\"assigneeId\":\"u2\"") && assigned.contains("\"publishedCourseId\":\"pc1\""))
    }

    /** The first page a reporting screen's paging source loads. */
    private fun <T : Any> page(source: PagingSource<Int, T>): List<T> {
        @Suppress("OPT_IN_USAGE")
        val load = GlobalScope.async(Dispatchers.Unconfined) { source.load(PagingSource.LoadParams.Refresh(null, 30, false)) }
        await { load.isCompleted }
        return (load.getCompleted() as PagingSource.LoadResult.Page).data
    }

    /**
     * TM19/TM20: the manage-teams tab lists the teams mara manages or supervises; a query that matches none lists none.
     * Its approvals segment shows ted's course sign-off request as a row with room for its words.
     */
    @Test
    fun manageTeamsListsTheManagersTeams() {
        val api = ServiceLocator.instance(app).apiService.coursesProgressApi
        assertEquals(listOf("Morning Crew", "Evening Crew"), page(ReportingTeamsDataSource(api, FieldReportOptions(q = ""))).map { it.teamName })
        assertEquals(emptyList<String>(), page(ReportingTeamsDataSource(api, FieldReportOptions(q = "zzz"))))
        seedOrgFeatures("enableTraining", "enableTrainingMobileBeta", "enableTeamsPhase1", "enableFieldReporting", "enableRemoteTrainerSignoff")
        TestApp.backend.seed("""{"streamActivities": [{"id": "saSo", "feed": "notifications_critical:org1-u1", "group": "gSo",
            "verb": "course:remote-sign-off-requested", "time": "2026-12-14T10:00:00.000000", "actor": {"name": "Ted Ames"},
            "object": {"id": "acTed", "data": {"name": "Kitchen Onboarding"}}, "dalnotix": {"extra": {"assignedCourseId": "acTed", "isCritical": true}}}]}""")
        val main = Robolectric.buildActivity(MainActivity::class.java, testsupport.signIn()).setup().get()
        fun message() = views(main.window.decorView).firstOrNull { it.id == R.id.alert_message && it.isShown } as TextView?
        settle { main.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.training_tab; message() != null }
        assertTrue(message()!!.text.contains("Kitchen Onboarding") && message()!!.width > 0)
        seedOrgFeatures()
    }

    /**
     * TM22, TM26: an assignment shows in the team's courses (team details) and in the course's teams (course details);
     * TM29: in the course's due dates its row is mara's to act on (she manages ted's team) and, at 0 %, awaits no sign-off.
     */
    @Test
    fun reportsShowAnAssignmentByTeamAndCourse() {
        val repository = ServiceLocator.instance(app).getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository
        val created = repository.createAssignedCourseCall(listOf(CreateCourseAssignmentParams("pc1", "u2", null)))
        await { created.networkState.value == NetworkState.LOADED }
        val api = ServiceLocator.instance(app).apiService.coursesProgressApi
        assertEquals("Kitchen Onboarding", page(TeamDetailsCoursesDataSource("t1", api, FieldReportQuery())).single().courseName)
        assertEquals("Morning Crew", page(ReportingCourseTeamsDataSource(api, "ac1", FieldReportOptions())).single().teamName)
        val due = page(AssignedCoursesDataSource(ServiceLocator.instance(app).apiService, DueItemsQuery(), "ac1", "u1")).first()
        assertEquals(listOf(true, false), listOf(due.isUserManager, due.assignmentData.signOff == 0))
    }

    /** A course's due rows loaded again after a new learner joins keep the names of the learners already looked up. */
    @Test
    fun courseDueDatesKeepTheNamesOfLearnersLookedUpBefore() {
        val repository = ServiceLocator.instance(app).getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository
        fun assign(userId: String) = repository.createAssignedCourseCall(listOf(CreateCourseAssignmentParams("pc1", userId, null)))
            .also { created -> await { created.networkState.value == NetworkState.LOADED } }
        assign("u2")
        val source = AssignedCoursesDataSource(ServiceLocator.instance(app).apiService, DueItemsQuery(), "ac1", "u1")
        page(source)
        assign("u1")
        assertEquals(setOf("mara", "ted"), page(source).map { it.userName }.toSet())
    }

    /** A manager's mark-complete that the server refuses reaches the caller as an error. */
    @Test
    fun refusedManagerMarkCompleteIsReported() {
        val reporting = ServiceLocator.instance(app).getRepository(DalnotixRepository.Type.REPORTING) as ReportingRepository
        var error: String? = null
        reporting.managerMarkCompleteCourse("no-such-assignment", MarkCourseCompleteRequestBody("Mara", "mara"), object : ResultCallback<CourseAssignment> {
            override fun onSuccess(result: CourseAssignment) {}
            override fun onError(message: String) { error = message }
        })
        await { error != null }
        assertNotNull(error)
    }
}
