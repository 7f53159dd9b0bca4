package com.dalnotix.android.axis.learning

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.dalnotix.android.MainActivity
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.R
import com.dalnotix.api.CourseAssignment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.TestApp
import testsupport.await
import testsupport.clickText
import testsupport.online
import testsupport.seedOrgFeatures
import testsupport.signIn
import testsupport.texts
import testsupport.views

/** The training tab (LE1–LE3) and the team pages it opens (TM1…), as ted (learner) and mara (team manager) use them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class TrainingTabTest {

    @Before
    fun onlineWithTraining() {
        online()
        seedOrgFeatures("enableTraining", "enableTrainingMobileBeta", "enableTeamsPhase1")
    }

    @After
    fun seedFeatures() = seedOrgFeatures()

    /** Seeds assignment [id] of course pc1 ("Kitchen Onboarding") to [assignee], its first of two steps done. */
    private fun assign(id: String, assignee: String, title: String, authored: String = "ac1") = TestApp.backend.seed("""{"assignedCourses": [{"assignedCourseId": "$id",
        "publishedCourseId": "pc1", "authoredCourseId": "$authored", "version": 1, "assigneeId": "$assignee", "supervisorIds": [], "assignedBy": "u1",
        "organizationId": "org1", "teamId": "t1", "title": "$title", "description": "First week", "coverColor": "#6A1B9A",
        "requiresOrderedCompletion": true, "courseLevelSignOffRequired": false, "createdAt": 1700000000000, "updatedAt": 1700000000000,
        "steps": [{"assignedCourseId": "$id", "assignedCourseStepId": "${id}s1", "title": "One", "type": "activity", "estimatedTimeInMinutes": 5,
        "createdAt": 1, "updatedAt": 1, "assigneeCompletionTimestamp": 1700000000000},
        {"assignedCourseId": "$id", "assignedCourseStepId": "${id}s2", "title": "Two", "type": "activity", "estimatedTimeInMinutes": 5, "createdAt": 1, "updatedAt": 1}]}]}""")

    private fun trainingTab(user: String, password: String): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, signIn(user, password)).setup().get()
        val tabs = main.findViewById<BottomNavigationView>(R.id.navigation)!!
        // The tab is there once the login's organisation features have arrived.
        await { tabs.selectedItemId = R.id.training_tab; screen(main) is com.dalnotix.android.axis.LearningFragment }
        return main
    }

    private fun screen(main: MainActivity): Fragment =
        (main.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    private fun shows(main: MainActivity, text: String): Boolean {
        await { texts(screen(main).requireView()).contains(text) }
        return texts(screen(main).requireView()).contains(text)
    }

    private fun openedCourse(main: MainActivity): CourseAssignment {
        await { shadowOf(main).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(main).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, intent.component?.className)
        @Suppress("DEPRECATION")
        return intent.getParcelableExtra<CourseAssignment>(CourseDetailActivity.SELECTED_ASSIGNED_COURSE)!!
    }

    private val tedTitles = listOf("Ted Onboarding", "Ted Refresher", "Ted Safety", "Ted Closing")

    /** Four courses in progress: one more than My courses shows, so its see-all link is live. */
    private fun assignTed() = tedTitles.forEachIndexed { i, title -> assign("leTed${i + 1}", "u2", title) }

    /** Shown texts: views' and Compose's. */
    private fun shown(v: View): List<String> = texts(v) + views(v).mapNotNull { (it as? android.widget.TextView)?.text?.toString() }

    private fun tabs(main: MainActivity) = screen(main).requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.learning_tabs)!!

    /** LE1, LE2: a learner's training tab has My courses only; a course in progress opens in the course screen. */
    @Test
    fun learnerMyCoursesOpensACourse() {
        assignTed()
        val main = trainingTab("ted", "secret2")
        await { tedTitles.any { it in texts(screen(main).requireView()) } }
        assertEquals(1, tabs(main).tabCount)
        val title = tedTitles.first { it in texts(screen(main).requireView()) }
        clickText(screen(main).requireView(), title)
        assertEquals(title, openedCourse(main).title)
    }

    /** LE3: see all lists every course in progress; one opens in the course screen. */
    @Test
    fun allMyCoursesListsEveryCourseInProgress() {
        assignTed()
        val main = trainingTab("ted", "secret2")
        assertTrue(shows(main, "See all (4)"))
        clickText(screen(main).requireView(), "See all (4)")
        await { screen(main) is com.dalnotix.android.axis.AllMyCoursesFragment && texts(screen(main).requireView()).containsAll(tedTitles) }
        assertTrue(screen(main).javaClass.simpleName + texts(screen(main).requireView()), texts(screen(main).requireView()).containsAll(tedTitles))
        clickText(screen(main).requireView(), "Ted Closing")
        assertEquals("leTed4", openedCourse(main).assignedCourseId)
    }

    /**
     * LE1, TM1: a manager's training tab has Team and My courses; its FAB starts assigning a course to her team, and a
     * team course opens the course host with the team course.
     */
    @Test
    fun managerTeamCoursesOpenTheTeamCourse() {
        assign("leMara", "u1", "Mara Team Course", "acTeam")
        val main = trainingTab("mara", "secret1")
        await { "Mara Team Course" in shown(screen(main).requireView()) }
        assertEquals(listOf("Team", "My courses"), (0 until tabs(main).tabCount).map { tabs(main).getTabAt(it)!!.text.toString() })
        screen(main).requireView().findViewById<View>(R.id.assign_course_fab)!!.performClick()
        val assign = shadowOf(main).nextStartedActivity
        assertEquals(com.dalnotix.android.axis.AssignCourseActivity::class.java.name, assign.component?.className)
        assertTrue(assign.hasExtra("ASSIGN_COURSE_TEAM"))
        assertEquals(listOf("Active", "Completed"), listOf(R.id.active, R.id.completed).map { screen(main).requireView().findViewById<android.widget.TextView>(it)!!.text.toString() })
        // TM10: the wizard's OK shows the success popup with its message
        shadowOf(main).receiveResult(assign, android.app.Activity.RESULT_OK, Intent())
        val popup = org.robolectric.shadows.ShadowDialog.getLatestDialog()!!.window!!.decorView
        assertTrue(views(popup).any { (it as? android.widget.TextView)?.text == main.getString(R.string.assignment_success_message) })
        var row: View = views(screen(main).requireView()).first { (it as? android.widget.TextView)?.text?.toString() == "Mara Team Course" }
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        await { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(com.dalnotix.android.axis.ManagerActivity::class.java.name, intent.component?.className)
        @Suppress("DEPRECATION")
        assertEquals("acTeam", intent.getParcelableExtra<com.dalnotix.android.axis.learning.ui.TeamCourseData>("TEAM_COURSE_DATA")!!.authoredCourseId)
    }

}
