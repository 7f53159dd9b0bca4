package com.dalnotix.android.axis.learning

import androidx.test.core.app.ApplicationProvider
import com.dalnotix.axis.Site
import androidx.paging.PagingSource
import com.dalnotix.android.axis.learning.reporting.dataSource.ReportingCourseTeamsDataSource
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import testsupport.signedIn
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment
import com.dalnotix.android.MainActivity
import com.dalnotix.android.axis.LearningFragmentDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.reporting.FieldReportTeamDetailsWithHiddenCompletion
import com.dalnotix.android.axis.learning.reporting.FieldReportTeamDetailsWithRole
import com.dalnotix.android.axis.learning.reporting.TeamDetailsFragmentDirections
import com.dalnotix.android.axis.learning.reporting.TeamsDueDatesFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.TestApp
import testsupport.await
import testsupport.online
import testsupport.semanticsNodes
import testsupport.signIn
import testsupport.texts

/** The reporting screens mara (manager of team t1, Morning Crew) opens, with ted's past-due course pc1 (ac1) assigned. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ReportingTest {
    private fun features(extra: String) =
        """{"orgFeatures": [{"s9id": "org1", "enabledFeatures": ["teams", "fieldReporting", "notices"$extra]}]}"""

    @Before
    fun seed() {
        online()
        TestApp.backend.seed(features(""", "enableTraining", "enableTrainingMobileBeta", "enableTeamsPhase1", "enableDueDate""""))
        TestApp.backend.seed("""{"assignedCourses": [{"assignedCourseId": "acTed", "publishedCourseId": "pc1", "authoredCourseId": "ac1",
            "version": 1, "assigneeId": "u2", "supervisorIds": [], "assignedBy": "u1", "organizationId": "org1", "teamId": "t1",
            "title": "Kitchen Onboarding", "coverColor": "#6A1B9A", "dueDate": "2023-11-14T00:00:00Z", "createdAt": 1690000000000,
            "updatedAt": 1690000000000, "steps": [{"assignedCourseId": "acTed", "assignedCourseStepId": "s1", "title": "One",
            "type": "activity", "createdAt": 1, "updatedAt": 1}]}]}""")
    }

    @After
    fun dropFeatures() = TestApp.backend.seed(features(""))

    private lateinit var main: MainActivity

    /** Signs mara in, opens the training tab and goes on through [directions] as the screens' own taps do. */
    private fun open(vararg directions: NavDirections) {
        main = Robolectric.buildActivity(MainActivity::class.java, signIn()).setup().get()
        val tabs = main.findViewById<BottomNavigationView>(R.id.navigation)!!
        val host = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
        // The tab is there once the login's organisation features have arrived.
        await { tabs.selectedItemId = R.id.training_tab; host.navController.currentDestination?.id == R.id.training_tab }
        directions.forEach { host.navController.navigate(it) }
    }

    private fun screen(): Fragment =
        (main.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    private fun shown(): List<String> = screen().view?.let(::texts).orEmpty()

    private fun shows(text: String) {
        await { shown().any { text in it } }
        assertTrue(screen().javaClass.simpleName + shown(), shown().any { text in it })
    }

    /** Types [query] into the screen's search field. */
    private fun search(query: String) {
        await { screen().view?.let { v -> semanticsNodes(v).any { it.config.contains(SemanticsActions.SetText) } } == true }
        val field = semanticsNodes(screen().requireView()).first { it.config.contains(SemanticsActions.SetText) }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(query))
    }

    /** TM27: a course's teams search, through the paging source CourseSearchFragment's query feeds, finds the team taking it. */
    @Test
    fun searchesACoursesTeams() {
        signedIn { site = Site().apply { organizationId = "org1" } }
        val api = ServiceLocator.instance(ApplicationProvider.getApplicationContext()).apiService.coursesProgressApi
        fun teams(q: String): List<String> {
            @Suppress("OPT_IN_USAGE")
            val load = GlobalScope.async(Dispatchers.Unconfined) {
                ReportingCourseTeamsDataSource(api, "ac1", FieldReportOptions(q = q)).load(PagingSource.LoadParams.Refresh(null, 30, false))
            }
            await { load.isCompleted }
            return (load.getCompleted() as PagingSource.LoadResult.Page).data.map { it.teamName }
        }
        assertEquals(listOf("Morning Crew"), teams("morning"))
        assertEquals(emptyList<String>(), teams("zzz"))
    }

    private val morningCrew = LearningFragmentDirections.actionTrainingTabToReportingTeamDetailsFragment(FieldReportTeamDetailsWithRole("manager",
        FieldReportTeamDetailsWithHiddenCompletion("t1", "Morning Crew", 2, 0f, 1, 0, 1, 0)))

    /** TM23, TM24: team details' searches find the team's member and course. */
    @Test
    fun searchesATeamsMembersAndCourses() {
        open(morningCrew, TeamDetailsFragmentDirections.actionTeamDetailsToTeamsMembersSearchFragment("t1"))
        search("ted")
        shows("Ted Ames")
        open(morningCrew, TeamDetailsFragmentDirections.actionTeamDetailsToTeamCoursesSearchFragment("t1"))
        search("kitchen")
        shows("Kitchen Onboarding")
    }

    /** TM30 from team details: its past-due card opens the team's due dates. */
    @Test
    fun teamPastDueCardOpensTheTeamsDueDates() {
        open(morningCrew)
        shows("1 past due")
        testsupport.clickText(screen().requireView(), shown().first { "1 past due" in it })
        await { screen() is TeamsDueDatesFragment }
        shows("Kitchen Onboarding")
    }
}
