package com.dalnotix.android.axis.learning

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.alerts.CriticalStreamEvent
import com.dalnotix.android.axis.alerts.DalnotixCustomProperties
import com.dalnotix.android.axis.alerts.Extra
import com.dalnotix.android.axis.alerts.StreamActivity
import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.learning.ui.ManageTeamActivity
import com.dalnotix.android.axis.learning.ui.TeamCourseData
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus
import com.dalnotix.axis.Site
import java.net.URL
import java.util.Date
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
import testsupport.semanticsNodes
import testsupport.settle
import testsupport.signedIn
import testsupport.texts
import testsupport.views
import testsupport.windows

/** The team manager's screens (TM2…) as mara, manager of team t1, uses them; ted (u2) is her learner. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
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

    /** What the windows show now (laid out by settle). */
    private fun shown(): List<String> = windows().flatMap(::texts)

    /** Taps a node showing [text] through its nearest clickable ancestor, a button's before any other's. */
    private fun tap(text: String) {
        val clickables = windows().flatMap(::semanticsNodes).filter { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            .map { n -> generateSequence(n) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null } }
        val node = clickables.firstOrNull { it.config.getOrNull(SemanticsProperties.Role) == Role.Button } ?: clickables.first()
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** TM2, TM3, TM5: a team course opens on its learners; tapping ted opens his progress in the course. */
    @Test
    fun teamCourseListsItsLearnersAndOpensOne() {
        // the organisation's features as the sign-in stores them (the detail waits for them)
        app.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", 0).edit().putString("com.dalnotix.android.axis.ORG_FEATURES_KEY",
            """{"s9id": "org1", "enabledFeatures": []}""").commit()
        assignTed()
        val manager = teamCourse()
        settle { "Ted Ames" in shown() }
        tap("Ted Ames")
        settle { manager.findViewById<TextView>(R.id.trainee_username)?.text == "ted" }
        assertEquals(R.id.assigneeDetailFragment, nav(manager).currentDestination?.id)
        assertEquals("Kitchen Onboarding", manager.findViewById<TextView>(R.id.assignee_detail_course_title)!!.text.toString())
        settle { "Two" in viewTexts(manager) }
        assertTrue(viewTexts(manager).toString(), viewTexts(manager).containsAll(listOf("One", "Two")))
    }

    /** TM3, TM6: a learner's more menu marks his course complete with a reason; the list comes back. */
    @Test
    fun marksALearnersCourseCompleteWithAReason() {
        TestApp.backend.seed("""{"reasons": [{"type": "markComplete", "text": "completedInAnotherSystem"}]}""")
        // the organisation's features as the sign-in stores them
        app.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", 0).edit().putString("com.dalnotix.android.axis.ORG_FEATURES_KEY",
            """{"s9id": "org1", "enabledFeatures": ["teams", "enableAssignmentReasons", "enableManagerCompletion"]}""").commit()
        assignTed()
        val manager = teamCourse()
        settle { "Ted Ames" in shown() }
        val more = semanticsNodes(manager.window.decorView).first { it.config.getOrNull(SemanticsActions.OnClick) != null && it.children.isEmpty() }
        more.config[SemanticsActions.OnClick].action!!.invoke()
        settle { "Mark complete" in shown() }
        tap("Mark complete")
        settle { "Completed in another system" in shown() }
        tap("Completed in another system")
        tap("Mark complete")
        settle { nav(manager).currentDestination?.id == R.id.managerDetailFragment }
        val assignment = URL(TestApp.backend.baseUrl() + "v1/assignedCourses/acTed?access_token=tok-u1").readText()
        assertTrue(assignment, assignment.contains("completedInAnotherSystem") && assignment.contains("\"signedOffBy\":\"u1\""))
    }

    /** TM4: a course sign-off alert for two of ted's courses lists both as pending approvals; a row opens his detail. */
    @Test
    fun pendingApprovalsListTheLearnersAndOpenOne() {
        val done = """"coverColor": "#6A1B9A", "requiresOrderedCompletion": false, "courseLevelSignOffRequired": true, "assigneeCompletionTimestamp": 1700000000000, "steps": []"""
        TestApp.backend.seed("""{"assignedCourses": [${listOf("acSo1", "acSo2").joinToString { """{"assignedCourseId": "$it",
            "publishedCourseId": "pc1", "authoredCourseId": "ac1", "version": 1, "assigneeId": "u2", "supervisorIds": [], "assignedBy": "u1",
            "organizationId": "org1", "teamId": "t1", "title": "Kitchen Onboarding", "createdAt": 1, "updatedAt": 1, $done}""" }}]}""")
        val alert = Update("n10", false, false, "g", 1, Date(), listOf("acSo1", "acSo2").map { StreamActivity(verb = CriticalStreamEvent.COURSE_SIGN_OFF.verb,
            dalnotix = DalnotixCustomProperties(extra = Extra(assignedCourseId = it, authoredCourseId = "ac1"))) })
        // As the training tab's approvals list starts it for an alert.
        val manager = Robolectric.buildActivity(ManagerActivity::class.java, Intent(app, ManagerActivity::class.java)
            .putExtra(ManagerActivity.ALERT_NOTIFICATION_DATA, alert)).setup().get()
        fun rows() = views(manager.window.decorView).filter { it.id == R.id.assignee_name && it.isShown }
        await { rows().size == 2 }
        assertEquals(R.id.pendingApprovalsFragment, nav(manager).currentDestination?.id)
        (rows()[0].parent as View).performClick()
        await { manager.findViewById<TextView>(R.id.trainee_username)?.text == "ted" }
        assertEquals(R.id.assigneeDetailFragment, nav(manager).currentDestination?.id)
    }

    /** ManageTeamActivity as the team actions menu starts it for a team mara manages. */
    private fun manageTeam(): ManageTeamActivity = Robolectric.buildActivity(ManageTeamActivity::class.java, Intent(app, ManageTeamActivity::class.java)
        .putExtra("currentTeam", DraftTeam("t1", "Morning Crew", "manager", 2))
        .putExtra("manageTeamStatus", ManageTeamStatus.MANAGE as Parcelable)).setup().get()

    /** The texts of the views a window shows. */
    private fun viewTexts(activity: Activity) = views(activity.window.decorView).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }

    /** TM14: mara renames her team and saves it; the screen hands the changed team back. */
    @Test
    fun managerRenamesHerTeam() {
        val team = manageTeam()
        settle { "Morning Crew" in viewTexts(team) && "Manager" in viewTexts(team) }
        team.findViewById<EditText>(R.id.team_name_title)!!.setText("Evening Crew")
        team.findViewById<View>(R.id.save_button)!!.performClick()
        settle { team.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(team).resultCode)
        assertTrue(URL(TestApp.backend.baseUrl() + "v1/teams/t1?access_token=tok-u1").readText().contains("\"name\":\"Evening Crew\""))
    }
}
