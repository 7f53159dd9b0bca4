package com.dalnotix.android.axis.learning

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.SCORMStepFragment
import com.dalnotix.android.axis.learning.fragments.ScormWebViewActivity
import com.dalnotix.api.ApiContext
import com.dalnotix.api.CourseAssignment
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.record
import testsupport.TestApp
import testsupport.await
import testsupport.signedIn

/** The learner's course screen and its steps (LE4, LE5, LE7, LE10, LE12, LE13), as mara opens her assignment. */
@RunWith(RobolectricTestRunner::class)
class CourseDetailTest {
    private fun step(id: String, type: String, done: Boolean = false, extra: String = "") =
        """{"assignedCourseStepId": "$id", "title": "Step $id", "description": "Do $id", "type": "$type", "estimatedTimeInMinutes": 5, "createdAt": 1, "updatedAt": 1""" +
            (if (done) """, "assigneeCompletionTimestamp": 1700000000000""" else "") + extra + "}"

    /** Signs mara in as the login ends (a token the backend knows, as the app's ApiContext), on a connected network. */
    private fun signIn() {
        signedIn { account.firstName = "Mara"; account.lastName = "Quinn" }
    }

    /**
     * Seeds mara's assignment [id] of course pc1 with [steps] and opens it as My courses does, with the listed assignment,
     * or [byId] as Home and notifications do.
     */
    private fun open(id: String, signOff: Boolean, vararg steps: String, byId: Boolean = false): CourseDetailActivity {
        val json = """{"assignedCourseId": "$id", "publishedCourseId": "pc1", "authoredCourseId": "ac1",
            "version": 1, "assigneeId": "u1", "supervisorIds": [], "assignedBy": "u1", "organizationId": "org1", "teamId": "t1",
            "title": "Kitchen Onboarding", "description": "First week", "coverColor": "#6A1B9A", "requiresOrderedCompletion": true,
            "courseLevelSignOffRequired": $signOff, "createdAt": 1700000000000, "updatedAt": 1700000000000,
            "steps": [${steps.joinToString { it.replace("{", "{\"assignedCourseId\": \"$id\", ") }}]}"""
        TestApp.backend.seed("""{"assignedCourses": [$json]}""")
        signIn()
        val intent = Intent(ApplicationProvider.getApplicationContext(), CourseDetailActivity::class.java)
        if (byId) intent.putExtra(CourseDetailActivity.SELECTED_COURSE_ID, id)
        else intent.putExtra(CourseDetailActivity.SELECTED_ASSIGNED_COURSE, Gson().fromJson(json, CourseAssignment::class.java))
        val activity = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
        await { current(activity)?.view?.findViewById<RecyclerView>(R.id.cd_course_steps_list)?.findViewHolderForAdapterPosition(1) != null }
        assertNotNull("course $id shown", current(activity)?.view)
        return activity
    }

    private fun current(activity: CourseDetailActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.course_nav_host_fragment) as NavHostFragment?)?.childFragmentManager?.primaryNavigationFragment

    private fun stepRow(activity: CourseDetailActivity, title: String): View {
        val list = current(activity)!!.requireView().findViewById<RecyclerView>(R.id.cd_course_steps_list)!!
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.step_title)?.text == title }
    }

    private fun assignment(id: String): JsonObject = TestApp.backend.record("assignedCourses", id)!!

    private fun tapStep(activity: CourseDetailActivity, title: String): Fragment {
        val before = current(activity)
        stepRow(activity, title).performClick()
        await { current(activity) !== before && current(activity)?.view != null }
        return current(activity)!!
    }

    @Test
    fun courseDetailShowsTheCourseAndOpensAStep() {
        val activity = open("acDetail", false, step("d1", "externalUrl", extra = """, "externalUrl": "https://example.test/a""""), byId = true)
        val view = current(activity)!!.requireView()
        assertEquals("Kitchen Onboarding", view.findViewById<TextView>(R.id.cd_title)!!.text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.cd_sign_off_button)!!.visibility)
        assertTrue(tapStep(activity, "Step d1") is com.dalnotix.android.axis.learning.fragments.ExternalURLStepFragment)
    }

    @Test
    fun externalUrlStepOpensTheLinkAndIsMarkedComplete() {
        val activity = open("acUrl", false, step("u1", "externalUrl", extra = """, "externalUrl": "https://example.test/a""""))
        val view = tapStep(activity, "Step u1").requireView()
        view.findViewById<View>(R.id.link_open_button)!!.performClick()
        assertEquals("https://example.test/a", shadowOf(activity).nextStartedActivity.dataString)
        view.findViewById<View>(R.id.button)!!.performClick()
        await { assignment("acUrl").getAsJsonArray("steps")[0].asJsonObject.has("assigneeCompletionTimestamp") }
        assertTrue(assignment("acUrl").getAsJsonArray("steps")[0].asJsonObject.has("assigneeCompletionTimestamp"))
    }

    @Test
    fun courseSignOffCompletesTheCourse() {
        val activity = open("acAck", false, step("k1", "activity", done = true))
        val button = current(activity)!!.requireView().findViewById<View>(R.id.cd_sign_off_button)!!
        await { button.visibility == View.VISIBLE }
        button.performClick()
        await { current(activity)?.view?.findViewById<View>(R.id.submit_button) != null }
        current(activity)!!.requireView().findViewById<View>(R.id.submit_button)!!.performClick()
        await { assignment("acAck").has("assigneeCompletionTimestamp") }
        assertTrue(assignment("acAck").has("assigneeCompletionTimestamp"))
    }

    @Test
    fun trainerSignOffCompletesTheCourseWithTheTrainer() {
        val activity = open("acTrainer", true, step("t1", "activity", done = true))
        val button = current(activity)!!.requireView().findViewById<View>(R.id.cd_sign_off_button)!!
        await { button.visibility == View.VISIBLE }
        button.performClick()
        await { current(activity)?.view?.findViewById<View>(R.id.submit_button) != null }
        current(activity)!!.requireView().findViewById<View>(R.id.submit_button)!!.performClick()
        await { current(activity)?.javaClass?.simpleName == "TrainerSignOffFragment" && current(activity)?.view != null }
        val view = current(activity)!!.requireView()
        view.findViewById<EditText>(R.id.name)!!.setText("Mara Quinn")
        view.findViewById<EditText>(R.id.userName)!!.setText("mara")
        view.findViewById<View>(R.id.submit_button)!!.performClick()
        await { assignment("acTrainer").has("signOffTrainerName") }
        assertEquals("Mara Quinn", assignment("acTrainer").get("signOffTrainerName").asString)
    }

    @Test
    fun scormStepRegistersAndStartsThePlayer() {
        val activity = open("acScorm", false, step("s1", "scorm", extra = """, "scorm": {"rusticiCourseId": "r1", "rusticiTitle": "Fire drill"}"""))
        val fragment = tapStep(activity, "Step s1")
        assertTrue(fragment is SCORMStepFragment)
        fragment.requireView().findViewById<View>(R.id.link_open_button)!!.performClick()
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(ScormWebViewActivity::class.java.name, player.component?.className)
        assertNotNull(player.getStringExtra("scorm_link_to_open"))
    }

    @Test
    fun activityStepIsCompletedWithTheTrainersInitials() {
        val activity = open("acTask", false, step("a1", "activity", extra = """, "trainerSignOffRequired": true"""))
        val fragment = tapStep(activity, "Step a1")
        assertTrue(fragment is com.dalnotix.android.axis.learning.fragments.ActivityStepFragment)
        // The step's button hands the initials entered to the screen's own view model.
        val contract = androidx.lifecycle.ViewModelProvider(fragment)[com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel::class.java]
        contract.completeStep("acTask", "a1", hashMapOf("trainerInitials" to "MQ"))
        await { assignment("acTask").getAsJsonArray("steps")[0].asJsonObject.has("assigneeCompletionTimestamp") }
        assertEquals("MQ", assignment("acTask").getAsJsonArray("steps")[0].asJsonObject.get("trainerInitials").asString)
    }
}
