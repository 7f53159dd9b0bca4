package com.dalnotix.android.axis.learning

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.widget.CheckBox
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment
import androidx.paging.PagingSource
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.test.core.app.ApplicationProvider
import app.databinding.AddAssigneesBinding
import app.databinding.AssignCourseBinding
import app.databinding.FragmentEditAssigneesBinding
import app.databinding.ReviewCourseBinding
import com.dalnotix.android.MainActivity
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.LearningFragmentDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.reporting.CourseDetailsFragment
import com.dalnotix.android.axis.learning.reporting.CoursesDueDatesFragment
import com.dalnotix.android.axis.learning.reporting.DueDatesForTeamCourseFragment
import com.dalnotix.android.axis.learning.reporting.FieldReportTeamDetailsWithHiddenCompletion
import com.dalnotix.android.axis.learning.reporting.FieldReportTeamDetailsWithRole
import com.dalnotix.android.axis.learning.reporting.LearnerDetailsFragment
import com.dalnotix.android.axis.learning.reporting.ReportingAssignedCoursesFragment
import com.dalnotix.android.axis.learning.reporting.TeamDetailsFragment
import com.dalnotix.android.axis.learning.reporting.TeamDetailsFragmentDirections
import com.dalnotix.android.axis.learning.reporting.TeamsDueDatesFragment
import com.dalnotix.android.axis.learning.reporting.dataSource.ReportingCourseTeamsDataSource
import com.dalnotix.android.axis.learning.ui.AssignAssigneesEditView
import com.dalnotix.android.axis.learning.ui.AssignAssigneesView
import com.dalnotix.android.axis.learning.ui.AssignCourseView
import com.dalnotix.android.axis.learning.viewmodel.FragmentAddAssignees
import com.dalnotix.android.axis.learning.viewmodel.FragmentEditAssignees
import com.dalnotix.android.axis.learning.viewmodel.FragmentReviewCourse
import com.dalnotix.android.axis.learning.viewmodel.FragmentReviewCourseArgs
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.api.FieldReportCourseDetails
import com.dalnotix.api.Team
import com.dalnotix.axis.Site
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import testsupport.TestApp
import testsupport.await
import testsupport.close
import testsupport.online
import testsupport.seedOrgFeatures
import testsupport.semanticsNodes
import testsupport.settle
import testsupport.signIn
import testsupport.signedIn
import testsupport.texts
import testsupport.views

/** The reporting screens mara (manager of team t1, Morning Crew) opens, with ted's past-due course pc1 (ac1) assigned. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ReportingTest {

    @Before
    fun seed() {
        online()
        seedOrgFeatures("enableTraining", "enableTrainingMobileBeta", "enableTeamsPhase1", "enableDueDate", "enableFieldReporting")
        TestApp.backend.seed("""{"assignedCourses": [{"assignedCourseId": "acTed", "publishedCourseId": "pc1", "authoredCourseId": "ac1",
            "version": 1, "assigneeId": "u2", "supervisorIds": [], "assignedBy": "u1", "organizationId": "org1", "teamId": "t1",
            "title": "Kitchen Onboarding", "coverColor": "#6A1B9A", "dueDate": "2023-11-14T00:00:00Z", "createdAt": 1690000000000,
            "updatedAt": 1690000000000, "steps": [{"assignedCourseId": "acTed", "assignedCourseStepId": "s1", "title": "One",
            "type": "activity", "createdAt": 1, "updatedAt": 1}]}]}""")
    }

    private val shells = mutableListOf<ActivityController<MainActivity>>()

    /** The test's screens go, and their last frames run, so that nothing of theirs keeps the main thread busy in the next test. */
    @After
    fun closeAndDropFeatures() {
        close(shells)
        seedOrgFeatures()
    }

    private lateinit var main: MainActivity

    /** Signs mara in, opens the training tab and goes on through [directions] as the screens' own taps do. */
    private fun open(vararg directions: NavDirections) {
        main = Robolectric.buildActivity(MainActivity::class.java, signIn()).also { shells += it }.setup().get()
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
        settle { shown().any { text in it } }
        assertTrue(screen().javaClass.simpleName + shown(), shown().any { text in it })
    }

    /** Types [query] into the screen's search field. */
    private fun search(query: String) {
        await { screen().view?.let { v -> semanticsNodes(v).any { it.config.contains(SemanticsActions.SetText) } } == true }
        val field = semanticsNodes(screen().requireView()).first { it.config.contains(SemanticsActions.SetText) }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(query))
    }

    private val kitchen = FieldReportCourseDetails(authoredCourseId = "ac1", courseName = "Kitchen Onboarding")

    /** TM21: the courses search lists the course a query matches, and none for a query that matches nothing. */
    @Test
    fun searchesCourses() {
        open(LearningFragmentDirections.actionTrainingTabToReportingCoursesSearchFragment())
        search("kitchen")
        shows("Kitchen Onboarding")
        search("zzz")
        settle { "Kitchen Onboarding" !in shown() }
        assertFalse("Kitchen Onboarding" in shown())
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

    /** Taps the last node showing [text] (a list's row comes after the screen's header) through its nearest clickable. */
    private fun tap(text: String) {
        shows(text)
        var node = semanticsNodes(screen().requireView()).last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { text in it.text } }
        while (node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent!!
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Waits until the screen shown is [T], then until it shows [text]. */
    private inline fun <reified T : Fragment> opens(text: String) {
        await { screen() is T }
        shows(text)
    }

    /** TM19 → TM26 → TM28, TM22 → TM28: a course card opens the course, whose team row opens the assigned course; so does a team's course row. */
    @Test
    fun showsAnAssignedCourseInATeam() {
        open()
        tap("Courses")
        tap("Kitchen Onboarding")
        opens<CourseDetailsFragment>("Morning Crew")
        tap("Morning Crew")
        opens<ReportingAssignedCoursesFragment>("Ted Ames")
        open(morningCrew)
        tap("Courses")
        tap("Kitchen Onboarding")
        opens<ReportingAssignedCoursesFragment>("Ted Ames")
    }

    /** TM29, TM28, TM31: the past-due cards of a course, of a team's course and of a course's team open their due dates. */
    @Test
    fun showsDueDates() {
        open()
        tap("Courses")
        tap("1 past due")
        opens<CoursesDueDatesFragment>("Ted Ames")
        open(morningCrew)
        tap("Courses")
        tap("1 past due")
        opens<ReportingAssignedCoursesFragment>("Ted Ames")
        open(LearningFragmentDirections.actionTrainingTabToReportingCourseDetailsFragment(kitchen))
        tap("1 past due")
        opens<DueDatesForTeamCourseFragment>("Ted Ames")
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

    /** TM22 → TM25: a team's member row opens the member's learner details, which list his courses. */
    @Test
    fun showsLearnerDetails() {
        open(morningCrew)
        tap("Ted Ames")
        opens<LearnerDetailsFragment>("Kitchen Onboarding")
    }

    /** TM22 → TM7: a team opened from the Teams segment offers Assign course, which starts the wizard for that team. */
    @Test
    fun teamDetailsAssignsACourseToTheTeam() {
        open()
        tap("Teams")
        tap("Morning Crew")
        opens<TeamDetailsFragment>(main.getString(R.string.assign_course))
        tap(main.getString(R.string.assign_course))
        val wizard = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(AssignCourseActivity::class.java.name, wizard.component?.className)
        assertEquals("t1", wizard.getParcelableExtra<Team>(AssignCourseActivity.ASSIGN_COURSE_TEAM)?.teamId)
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


    /** TM9: the review's assignees open for editing; a member swiped away there is gone from the review once saved. */
    @Test
    fun editsTheWizardsSelection() {
        open()
        val team = Team("t1", "org1", "Morning Crew", false, true, "manager", 0L, 0L, 2)
        val wizard = Robolectric.buildActivity(AssignCourseActivity::class.java, Intent(ApplicationProvider.getApplicationContext(),
            AssignCourseActivity::class.java).putExtra(AssignCourseActivity.ASSIGN_COURSE_TEAM, team)).setup()
        val activity = wizard.get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.assign_course_nav_host_fragment) as NavHostFragment
        fun step() = host.childFragmentManager.primaryNavigationFragment!!
        // The wizard's lists fill on a layout pass, which the paused looper leaves to frames: lay the window out here.
        fun laidOut() = activity.window.decorView.run { measure(EXACTLY or 1080, EXACTLY or 2000); layout(0, 0, 1080, 2000) }
        fun step(done: () -> Boolean) {
            await { laidOut(); done() }
            assertTrue(step().javaClass.simpleName, done())
        }
        step { views(step().requireView()).any { it is AssignCourseView } }
        views(step().requireView()).first { it is AssignCourseView }.findViewById<CheckBox>(R.id.course_item_checkbox)!!.apply { isPressed = true; performClick() }
        AssignCourseBinding.bind(step().requireView()).continueButton.performClick()
        step { step() is FragmentAddAssignees && views(step().requireView()).any { it is AssignAssigneesView } }
        AddAssigneesBinding.bind(step().requireView()).continueButton.performClick()
        step { step() is FragmentReviewCourse }
        assertTrue(views(step().requireView()).mapNotNull { (it as? android.widget.TextView)?.text?.toString() }.containsAll(listOf("Courses", "Assignees")))
        assertEquals(2, FragmentReviewCourseArgs.fromBundle(step().requireArguments()).assignUserTeammemberList!!.size)
        ReviewCourseBinding.bind(step().requireView()).reviewContentAssignees.performClick()
        step { step() is FragmentEditAssignees && views(step().requireView()).any { it is AssignAssigneesEditView } }
        val list = FragmentEditAssigneesBinding.bind(step().requireView()).assigneesRecycler
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get((0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.first { it is ItemTouchHelper }) as ItemTouchHelper.Callback
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        shadowOf(Looper.getMainLooper()).idle()
        FragmentEditAssigneesBinding.bind(step().requireView()).saveButton.performClick()
        step { step() is FragmentReviewCourse }
        assertEquals(1, FragmentReviewCourseArgs.fromBundle(step().requireArguments()).assignUserTeammemberList!!.size)
    }
}
