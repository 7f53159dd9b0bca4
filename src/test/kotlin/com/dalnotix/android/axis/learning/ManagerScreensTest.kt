package com.dalnotix.android.axis.learning

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ui.TeamCourseData
import com.dalnotix.axis.Site
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.TestApp
import testsupport.await
import testsupport.clickText
import testsupport.signedIn
import testsupport.texts

/** The team manager's screens (TM2…) as mara, manager of team t1, uses them; ted (u2) is her learner. */
@RunWith(RobolectricTestRunner::class)
class ManagerScreensTest {
    private val app get() = ApplicationProvider.getApplicationContext<DalnotixApplication>()

    @Before
    fun signIn() {
        signedIn { site = Site().apply { organizationId = "org1" } }
    }

    /** Seeds ted's assignment acTed of course pc1 in team t1, its first of two steps done. */
    private fun assignTed() = TestApp.backend.seed("""{"assignedCourses": [{"assignedCourseId": "acTed", "publishedCourseId": "pc1",
        "authoredCourseId": "ac1", "version": 1, "assigneeId": "u2", "supervisorIds": [], "assignedBy": "u1", "organizationId": "org1",
        "teamId": "t1", "title": "Kitchen Onboarding", "description": "First week", "coverColor": "#6A1B9A", "requiresOrderedCompletion": true,
        "courseLevelSignOffRequired": false, "createdAt": 1700000000000, "updatedAt": 1700000000000,
        "steps": [{"assignedCourseId": "acTed", "assignedCourseStepId": "acTeds1", "title": "One", "type": "activity", "createdAt": 1,
        "updatedAt": 1, "assigneeCompletionTimestamp": 1700000000000},
        {"assignedCourseId": "acTed", "assignedCourseStepId": "acTeds2", "title": "Two", "type": "activity", "createdAt": 1, "updatedAt": 1}]}]}""")

    /** ManagerActivity as a team course row of the training tab starts it. */
    private fun teamCourse(): ManagerActivity = Robolectric.buildActivity(ManagerActivity::class.java, Intent(app, ManagerActivity::class.java)
        .putExtra("TEAM_COURSE_DATA", TeamCourseData("t1", "ac1", "pc1", "active", "Kitchen Onboarding"))
        .putExtra("TEAM_ROLE", "manager")).setup().get()

    private fun nav(activity: ManagerActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_manager_host_fragment) as NavHostFragment).navController

    /** What the screen shows now: Compose lays out on a frame's draw, which this host has none of, so its roots are laid out first. */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun shown(root: View): List<String> {
        fun roots(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())
        roots(root).filterIsInstance<ViewRootForTest>().forEach { it.measureAndLayoutForTest() }
        return texts(root)
    }

    /** TM2, TM3, TM5: a team course opens on its learners; tapping ted opens his progress in the course. */
    @Test
    fun teamCourseListsItsLearnersAndOpensOne() {
        assignTed()
        val manager = teamCourse()
        val root = manager.window.decorView
        await { "Ted Ames" in shown(root) }
        clickText(root, "Ted Ames")
        await { manager.findViewById<TextView>(R.id.trainee_username)?.text == "ted" }
        assertEquals(R.id.assigneeDetailFragment, nav(manager).currentDestination?.id)
        assertEquals("Kitchen Onboarding", manager.findViewById<TextView>(R.id.assignee_detail_course_title)!!.text.toString())
    }
}
