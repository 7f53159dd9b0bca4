/*
 * Exercises the course screen and its step screens against the test backend and Firestore. Each
 * test seeds the course as JSON, signs the user in, and starts CourseDetailActivity or
 * ManagerActivity with the extras the app would pass. step and course build the JSON, open starts
 * the learner's course and waits for its step list, and manager starts the team screens for a
 * second user's assignment. Tests then drive views by id, RecyclerView rows or Compose semantics,
 * and check the assignment record on the backend or the Firestore document the screen writes.
 * Every started activity is collected in screens and torn down in close after each test.
 */
package com.dalnotix.android.axis.learning

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.SCORMStepFragment
import com.dalnotix.android.axis.alerts.CriticalStreamEvent
import com.dalnotix.android.axis.alerts.DalnotixCustomProperties
import com.dalnotix.android.axis.alerts.Extra
import com.dalnotix.android.axis.alerts.StreamActivity
import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.learning.coachingAndFeedback.ApprovalRequestFragment
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsSingleStepData
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.axis.learning.courseAdapters.SignOffStepsViewHolder
import com.dalnotix.android.axis.learning.fragments.ScormWebViewActivity
import com.dalnotix.android.axis.learning.ui.ReportingCourseData
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.api.ApiContext
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.SortedStep
import com.dalnotix.s9object.User
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.record
import testsupport.TestApp
import testsupport.await
import testsupport.clickText
import testsupport.seedOrgFeatures
import testsupport.semanticsNodes
import testsupport.settle
import testsupport.signedIn
import testsupport.texts
import testsupport.views
import testsupport.windows

/** The learner's course screen and its steps (LE4–LE13) as mara opens her assignment, and a trainer's step reviews (LE14, LE15). */
@RunWith(RobolectricTestRunner::class)
class CourseDetailTest {
    /**
     * Holds every controller that start builds, in start order, for close to tear down.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** Starts [type] with [intent]; the test's end closes it, so that no frame of it runs into the next test's start. */
    private fun <T : android.app.Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { screens += it }.setup().get()

    @After
    fun close() {
        // runCatching keeps one controller that throws while pausing, stopping or destroying from
        // skipping the others; idling then runs what the teardown posted.
        screens.forEach { runCatching { it.pause().stop().destroy() } }
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Builds one step's JSON with the closing brace appended last: done adds a completion
     * timestamp, and extra is raw JSON that must begin with a comma. For example, step("a1",
     * "activity") gives an object with assignedCourseStepId a1, title Step a1 and type activity,
     * so the row's title is Step plus the id.
     */
    private fun step(id: String, type: String, done: Boolean = false, extra: String = "") =
        """{"assignedCourseStepId": "$id", "title": "Step $id", "description": "Do $id", "type": "$type", "estimatedTimeInMinutes": 5, "createdAt": 1, "updatedAt": 1""" +
            (if (done) """, "assigneeCompletionTimestamp": 1700000000000""" else "") + extra + "}"

    /** Signs mara in as the login ends (a token the backend knows, as the app's ApiContext), on a connected network. */
    private fun signIn() {
        // The first and last name set here match the trainer name that the trainer sign-off test
        // types in.
        signedIn { account.firstName = "Mara"; account.lastName = "Quinn" }
    }

    /** Seeds [assignee]'s assignment [id] of course pc1 in team t1, which mara manages, with [steps]; returns its JSON. */
    private fun course(id: String, signOff: Boolean, steps: Array<out String>, assignee: String = "u1"): String {
        // In each step string, every opening brace, including nested ones from extra, is replaced
        // by one that also holds assignedCourseId set to id. courseLevelSignOffRequired follows
        // signOff, and ordered completion is always on.
        val json = """{"assignedCourseId": "$id", "publishedCourseId": "pc1", "authoredCourseId": "ac1",
            "version": 1, "assigneeId": "$assignee", "supervisorIds": [], "assignedBy": "u1", "organizationId": "org1", "teamId": "t1",
            "title": "Kitchen Onboarding", "description": "First week", "coverColor": "#6A1B9A", "requiresOrderedCompletion": true,
            "courseLevelSignOffRequired": $signOff, "createdAt": 1700000000000, "updatedAt": 1700000000000,
            "steps": [${steps.joinToString { it.replace("{", "{\"assignedCourseId\": \"$id\", ") }}]}"""
        // Seeded under assignedCourses, so assignment(id) reads the same record back.
        TestApp.backend.seed("""{"assignedCourses": [$json]}""")
        return json
    }

    /**
     * Seeds mara's assignment [id] with [steps] and opens it as My courses does, with the listed assignment,
     * or [byId] as Home and notifications do.
     */
    private fun open(id: String, signOff: Boolean, vararg steps: String, byId: Boolean = false): CourseDetailActivity {
        // The assignment is seeded before sign-in, so the backend already holds it when the
        // session starts.
        val json = course(id, signOff, steps)
        signIn()
        val intent = Intent(ApplicationProvider.getApplicationContext(), CourseDetailActivity::class.java)
        // byId passes just the id and leaves loading to the activity; otherwise the parsed
        // CourseAssignment is passed whole, as the listing passes it.
        if (byId) intent.putExtra(CourseDetailActivity.SELECTED_COURSE_ID, id)
        else intent.putExtra(CourseDetailActivity.SELECTED_ASSIGNED_COURSE, Gson().fromJson(json, CourseAssignment::class.java))
        val activity = start(CourseDetailActivity::class.java, intent)
        // A view holder at adapter position 1 means at least two rows are laid out, so the steps
        // are listed.
        await { current(activity)?.view?.findViewById<RecyclerView>(R.id.cd_course_steps_list)?.findViewHolderForAdapterPosition(1) != null }
        assertNotNull("course $id shown", current(activity)?.view)
        return activity
    }

    /** Opens ted's assignment [id] with [step] for mara on the team screens, started with the [extras] the app gives. */
    private fun manager(id: String, step: String, extras: Intent.(TeamCourseAssignee) -> Unit): ManagerActivity {
        // The second user's assignment is seeded with assignee u2 and carried, parsed, in the
        // TeamCourseAssignee given to extras.
        val ted = TeamCourseAssignee(User("Lund", "u2", "Ted", "ted"), null, Gson().fromJson(course(id, false, arrayOf(step), "u2"), CourseAssignment::class.java))
        signIn()
        // extras runs with the Intent as receiver, so each test puts in the keys of its own entry
        // point.
        val intent = Intent(ApplicationProvider.getApplicationContext(), ManagerActivity::class.java).apply { extras(ted) }
        return start(ManagerActivity::class.java, intent)
    }

    /**
     * Null-safe throughout, so it yields null rather than throwing while the host or its first
     * destination is missing, which the await loops rely on.
     */
    private fun managed(activity: ManagerActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_manager_host_fragment) as NavHostFragment?)?.childFragmentManager?.primaryNavigationFragment

    private fun current(activity: CourseDetailActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.course_nav_host_fragment) as NavHostFragment?)?.childFragmentManager?.primaryNavigationFragment

    /**
     * Only rows attached to the RecyclerView are searched, so a step scrolled off screen is not
     * found and !! fails.
     */
    private fun stepRow(activity: CourseDetailActivity, title: String): View =
        row(current(activity)!!.requireView().findViewById(R.id.cd_course_steps_list)!!, title)!!

    /**
     * Returns the first attached row whose step_title text equals title, or null.
     */
    private fun row(list: RecyclerView, title: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.step_title)?.text == title }

    /**
     * !! fails the test when the backend holds no record with this id.
     */
    private fun assignment(id: String): JsonObject = TestApp.backend.record("assignedCourses", id)!!

    /** Whether a window shows the course-completion popup. */
    private fun celebrated() = windows().flatMap(::views).any { it.id == R.id.wellDone }

    private fun tapStep(activity: CourseDetailActivity, title: String): Fragment {
        // The fragment from before the tap is kept and the wait compares by identity, so the
        // course screen that is still showing is never taken for the step's screen.
        val before = current(activity)
        stepRow(activity, title).performClick()
        await { current(activity) !== before && current(activity)?.view != null }
        return current(activity)!!
    }

    /** LE4: the course screen, collapsed, counts the done steps of the steps and the course's sign-off. */
    @Test
    fun courseDetailShowsTheCourseAndOpensAStep() {
        // Two done steps and one open step give the 2 of 4 below: the three steps plus the
        // course's sign-off.
        val activity = open("acDetail", false, step("d0", "activity", done = true), step("d2", "activity", done = true),
            step("d1", "externalUrl", extra = """, "externalUrl": "https://example.test/a""""), byId = true)
        val view = current(activity)!!.requireView()
        assertEquals("Kitchen Onboarding", view.findViewById<TextView>(R.id.cd_title)!!.text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.cd_sign_off_button)!!.visibility)
        view.findViewById<com.google.android.material.appbar.AppBarLayout>(R.id.cd_app_bar)!!.setExpanded(false, false)
        val count = view.findViewById<TextView>(R.id.cd_steps_count)!!
        // settle waits for the text's final form, ending in completed, before the exact value is
        // compared.
        settle { count.text.toString().endsWith("completed") }
        assertEquals("2 of 4 steps completed", count.text.toString())
        assertTrue(tapStep(activity, "Step d1") is com.dalnotix.android.axis.learning.fragments.ExternalURLStepFragment)
    }

    @Test
    fun externalUrlStepOpensTheLinkAndIsMarkedComplete() {
        val activity = open("acUrl", false, step("u1", "externalUrl", extra = """, "externalUrl": "https://example.test/a""""))
        val view = tapStep(activity, "Step u1").requireView()
        view.findViewById<View>(R.id.link_open_button)!!.performClick()
        // The link button starts an activity whose data is the step's externalUrl.
        assertEquals("https://example.test/a", shadowOf(activity).nextStartedActivity.dataString)
        // Completion shows up as assigneeCompletionTimestamp on the first step of the backend
        // record.
        view.findViewById<View>(R.id.button)!!.performClick()
        await { assignment("acUrl").getAsJsonArray("steps")[0].asJsonObject.has("assigneeCompletionTimestamp") }
        assertTrue(assignment("acUrl").getAsJsonArray("steps")[0].asJsonObject.has("assigneeCompletionTimestamp"))
    }

    @Test
    fun courseSignOffCompletesTheCourse() {
        // The only step is done, so the course sign-off button can turn visible.
        val activity = open("acAck", false, step("k1", "activity", done = true))
        val button = current(activity)!!.requireView().findViewById<View>(R.id.cd_sign_off_button)!!
        await { button.visibility == View.VISIBLE }
        button.performClick()
        // The sign-off opens a screen with its own submit_button; its view is awaited before the
        // click.
        await { current(activity)?.view?.findViewById<View>(R.id.submit_button) != null }
        current(activity)!!.requireView().findViewById<View>(R.id.submit_button)!!.performClick()
        // Course completion is a top-level assigneeCompletionTimestamp on the assignment, not a
        // step field.
        await { assignment("acAck").has("assigneeCompletionTimestamp") }
        assertTrue(assignment("acAck").has("assigneeCompletionTimestamp"))
        // back on the course screen, the course's completion popup
        await { celebrated() }
        assertTrue(celebrated())
    }

    /** The sign-off list's initials header, on a row that showed the remote sign-off's header, shows its own text and no timer. */
    @Test
    fun signOffInitialsHeaderShowsItsOwnText() {
        // One holder is bound to SignOffHeader and then to Header, as when a list row is reused;
        // the second bind must replace the text and leave no timer image.
        val holder = SignOffStepsViewHolder.from(android.widget.FrameLayout(ApplicationProvider.getApplicationContext()))
        holder.bind(SortedStep.SignOffHeader)
        holder.bind(SortedStep.Header)
        assertEquals("Trainer initials missing", holder.binding.stepInitial.text.toString())
        assertNull(holder.binding.trainerInitialImage.drawable)
    }

    @Test
    fun trainerSignOffCompletesTheCourseWithTheTrainer() {
        // signOff true requires the course's trainer sign-off, so after Submit the flow moves on
        // to TrainerSignOffFragment.
        val activity = open("acTrainer", true, step("t1", "activity", done = true))
        val button = current(activity)!!.requireView().findViewById<View>(R.id.cd_sign_off_button)!!
        await { button.visibility == View.VISIBLE }
        button.performClick()
        await { current(activity)?.view?.findViewById<View>(R.id.submit_button) != null }
        current(activity)!!.requireView().findViewById<View>(R.id.submit_button)!!.performClick()
        // The fragment is matched by its simple class name, as a string.
        await { current(activity)?.javaClass?.simpleName == "TrainerSignOffFragment" && current(activity)?.view != null }
        val view = current(activity)!!.requireView()
        view.findViewById<EditText>(R.id.name)!!.setText("Mara Quinn")
        view.findViewById<EditText>(R.id.userName)!!.setText("mara")
        view.findViewById<View>(R.id.submit_button)!!.performClick()
        // The typed name is stored on the assignment as signOffTrainerName.
        await { assignment("acTrainer").has("signOffTrainerName") }
        assertEquals("Mara Quinn", assignment("acTrainer").get("signOffTrainerName").asString)
    }

    @Test
    fun scormStepRegistersAndStartsThePlayer() {
        val activity = open("acScorm", false, step("s1", "scorm", extra = """, "scorm": {"rusticiCourseId": "r1", "rusticiTitle": "Fire drill"}"""))
        val fragment = tapStep(activity, "Step s1")
        assertTrue(fragment is SCORMStepFragment)
        fragment.requireView().findViewById<View>(R.id.link_open_button)!!.performClick()
        // The player is started asynchronously, and it must receive a link under
        // scorm_link_to_open.
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(ScormWebViewActivity::class.java.name, player.component?.className)
        assertNotNull(player.getStringExtra("scorm_link_to_open"))
    }

    /** LE5: on a done step that needs the trainer's sign-off, the initials typed and Submit complete it with them, and the step shows them. */
    @Test
    fun activityStepIsCompletedWithTheTrainersInitials() {
        // The step is done and needs the trainer's sign-off, so its screen shows an initials
        // field.
        val activity = open("acTask", false, step("a1", "activity", done = true, extra = """, "trainerSignOffRequired": true"""))
        val fragment = tapStep(activity, "Step a1")
        assertTrue(fragment is com.dalnotix.android.axis.learning.fragments.ActivityStepFragment)
        val view = fragment.requireView()
        // The initials field is a Compose node: it is filled through its SetText action once
        // present, and JK is awaited as its editable text before Submit.
        settle { semanticsNodes(view).any { SemanticsActions.SetText in it.config } }
        semanticsNodes(view).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("JK"))
        settle { semanticsNodes(view).any { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "JK" } }
        // Submit is matched ignoring case, then clicked by the exact text found.
        clickText(view, texts(view).first { it.equals("Submit", ignoreCase = true) })
        // A lambda, so each call reads the backend record afresh.
        val stored = { assignment("acTask").getAsJsonArray("steps")[0].asJsonObject }
        // The trainer's completion shows as trainerSignOffTimestamp, with the initials under
        // trainerInitials.
        await { stored().has("trainerSignOffTimestamp") }
        assertEquals("JK", stored().get("trainerInitials")?.asString)
        // shown back on the step as the trainer's sign-off, in place of the initials field
        settle { semanticsNodes(view).none { SemanticsActions.SetText in it.config } }
        assertTrue(texts(view).toString(), "JK" in texts(view) && semanticsNodes(view).none { SemanticsActions.SetText in it.config })
    }

    /**
     * Extra JSON shared by the inkdoc and assessment steps: a book link with a null exhibit.
     */
    private val inkDoc = """, "inkdoc": {"bundleHistoryId": "bh1", "exhibitId": null, "url": "https://example.test/harbour/bh1/c1"}"""

    /** LE8: the inkdoc step opens its book in the step's web view, and back closes it; the step is marked complete. */
    @Test
    fun inkdocStepOpensTheBookInPageAndIsMarkedComplete() {
        val activity = open("acInk", false, step("acInk;i1", "inkdoc", extra = inkDoc))
        val fragment = tapStep(activity, "Step acInk;i1")
        assertTrue(fragment is com.dalnotix.android.axis.learning.fragments.InkdocStepFragment)
        val view = fragment.requireView()
        view.findViewById<View>(R.id.link_open_button)!!.performClick()
        // The link opens the book in the step's own web view, with no activity started; back hides
        // that view instead of leaving the step.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.web_view_compose)!!.visibility)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, view.findViewById<View>(R.id.web_view_compose)!!.visibility)
        view.findViewById<View>(R.id.button)!!.performClick()
        await { assignment("acInk").getAsJsonArray("steps")[0].asJsonObject.has("assigneeCompletionTimestamp") }
    }

    /** LE9: the assessment step shows its open button and is marked complete once its gate has passed, not before. */
    @Test
    fun assessmentStepIsMarkedCompleteOncePassed() {
        // Left open so each step appends its gatedResult and closes the object: score 90 with
        // false for the first assignment, and with true for the second.
        val gate = """, "gatedStepCompletion": {"score": 90, "gatedResult": """
        // A failed gate still shows Open but leaves at least one node disabled.
        var view = tapStep(open("acTest1", false, step("acTest1;q1", "assessment", extra = "$inkDoc$gate false}")), "Step acTest1;q1").requireView()
        assertTrue("Open" in texts(view))
        assertTrue(semanticsNodes(view).any { it.config.contains(SemanticsProperties.Disabled) })
        // A second assignment with a passed gate has no disabled node, so MARK COMPLETE takes
        // effect.
        view = tapStep(open("acTest", false, step("acTest;q2", "assessment", extra = "$inkDoc$gate true}")), "Step acTest;q2").requireView()
        assertTrue(semanticsNodes(view).none { it.config.contains(SemanticsProperties.Disabled) })
        clickText(view, "MARK COMPLETE")
        await { assignment("acTest").getAsJsonArray("steps")[0].asJsonObject.has("assigneeCompletionTimestamp") }
    }

    /** LE11: the SCORM player loads the package, follows an intent:// link's browser fallback and refuses plain http. */
    @Test
    fun scormPlayerRunsThePackage() {
        // Sign-in is the only setup; the player is started directly with the link and title
        // extras.
        signIn()
        val intent = Intent(ApplicationProvider.getApplicationContext(), ScormWebViewActivity::class.java)
            .putExtra("scorm_link_to_open", "https://example.test/scorm/1").putExtra("scorm_title_to_display", "Fire drill")
        val activity = start(ScormWebViewActivity::class.java, intent)
        val web = activity.findViewById<android.webkit.WebView>(R.id.webView)!!
        assertEquals("https://example.test/scorm/1", shadowOf(web).lastLoadedUrl)
        // Hands the client a main-frame GET for url with a gesture, as a link followed inside the
        // page would be.
        fun follow(url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        follow("intent://x#Intent;scheme=app;S.browser_fallback_url=https%3A%2F%2Fexample.test%2Ff;end")
        assertEquals("https://example.test/f", shadowOf(web).lastLoadedUrl)
        follow("http://example.test/plain")
        // A plain http link hides the web view rather than loading it.
        assertEquals(View.GONE, web.visibility)
    }

    /**
     * LE6: the coaching step uploads the photo the learner picks, and the step waits for the trainer's review. Once the
     * trainer approves it, the course screen completes the step (not the course), and comes back from a step with no popup.
     */
    @Test
    fun coachingStepUploadsTheLearnersPhoto() {
        // The coaching step type is enabled both on the backend and in the preferences written
        // below.
        seedOrgFeatures("enableCoachingAndFeedbackStepType")
        val activity = open("acCoach", false, step("acCoach;c1", "coachingAndFeedback"), step("acCoach;c2", "activity"))
        // The features as the sign-in stores them; the training tab keeps them observed while the app runs.
        OrgFeaturesLiveData.get(activity).observeForever {}
        // commit writes synchronously, so the stored features are in place before the step is
        // tapped.
        activity.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", 0).edit()
            .putString("com.dalnotix.android.axis.ORG_FEATURES_KEY", """{"enabledFeatures": ["enableCoachingAndFeedbackStepType"]}""").commit()
        val view = tapStep(activity, "Step acCoach;c1").requireView()
        await { "Photos" in texts(view) }
        assertTrue(texts(view).toString(), "Photos" in texts(view))
        clickText(view, "Photos")
        // Photos starts an activity for result; answering it with RESULT_OK and a file Uri in the
        // cache dir plays the picker's part.
        val pick = shadowOf(activity).nextStartedActivityForResult
        val photo = java.io.File(activity.cacheDir, "photo.jpg").apply { writeText("jpeg") }
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(photo)))
        await { "Submit" in texts(view) }
        clickText(view, "Submit")
        // The submission is a Firestore document named by the step id, awaited until its status is
        // PENDING, with learnerId u1.
        val doc = FirebaseFirestore.getInstance().collection("coachingAndFeedback").document("acCoach;c1")
        await { doc.get().result?.get("status") == "PENDING" }
        assertEquals("u1", doc.get().result!!.get("learnerId"))
        // Setting ACCEPTED in Firestore plays the trainer's approval; back returns to the course
        // screen, which then completes the step.
        doc.update("status", "ACCEPTED")
        activity.onBackPressedDispatcher.onBackPressed()
        val stored = { assignment("acCoach").getAsJsonArray("steps")[0].asJsonObject }
        await { stored().has("assigneeCompletionTimestamp") }
        assertTrue(stored().has("assigneeCompletionTimestamp"))
        // Each step is opened and left in turn; the list must show the row again, and no
        // completion popup may appear.
        for (title in listOf("Step acCoach;c1", "Step acCoach;c2")) {
            tapStep(activity, title)
            activity.onBackPressedDispatcher.onBackPressed()
            await { current(activity)?.view?.findViewById<RecyclerView>(R.id.cd_course_steps_list)?.let { row(it, title) } != null }
            assertNotNull(title, row(current(activity)!!.requireView().findViewById(R.id.cd_course_steps_list)!!, title))
            assertFalse(celebrated())
        }
        // Step c2 was never done, so the course carries no completion timestamp.
        assertFalse(assignment("acCoach").has("assigneeCompletionTimestamp"))
    }

    /** LE14: a remote sign-off alert opens ted's step for mara, who signs it off as his trainer. */
    @Test
    fun trainerSignsOffALearnersStepRemotely() {
        // A single activity with the remote step sign-off verb, pointing at step acRemote;r1
        // through the extra properties.
        val alert = Update("n9", false, false, "g", 1, java.util.Date(), listOf(StreamActivity(verb = CriticalStreamEvent.STEP_REMOTE_SIGN_OFF.verb,
            dalnotix = DalnotixCustomProperties(extra = Extra(assignedCourseStepId = "acRemote;r1")))))
        // As MainActivity starts it for a team-course alert.
        val activity = manager("acRemote", step("acRemote;r1", "activity", done = true, extra = """, "trainerSignOffRequired": true""")) {
            putExtra(ManagerActivity.REMOTE_SIGN_OFF_NOTIFICATION, it).putExtra(ManagerActivity.REMOTE_SIGN_OFF_UPDATE, alert)
        }
        // These extras lead ManagerActivity to RemoteSignOffFragment, which is awaited together
        // with its view.
        await { managed(activity) is RemoteSignOffFragment && managed(activity)?.view != null }
        managed(activity)!!.requireView().findViewById<View>(R.id.signOffButton)!!.performClick()
        await { assignment("acRemote").getAsJsonArray("steps")[0].asJsonObject.has("signedOffBy") }
        // signedOffBy is the signed-in trainer's id, u1.
        assertEquals("u1", assignment("acRemote").getAsJsonArray("steps")[0].asJsonObject.get("signedOffBy").asString)
    }

    /** LE15: a coaching approval on mara's updates tab opens ted's photo and comment; she asks him for changes. */
    @Test
    fun trainerAsksForChangesToCoachingMedia() {
        val doc = FirebaseFirestore.getInstance().collection("coachingAndFeedback").document("acMedia;m1")
        // A pending submission by u2 with a file Uri and a comment, written to Firestore before
        // the screen opens.
        val media = CoachingStep("PENDING", "acMedia;m1", "acMedia", "file:///m1.jpg", "u2", "jpg", "Filmed it")
        doc.set(media)
        // As the updates tab starts it for a coaching approval.
        val activity = manager("acMedia", step("acMedia;m1", "coachingAndFeedback")) {
            // The reporting data and the single-step approval data lead ManagerActivity to
            // ApprovalRequestFragment.
            putExtra(ManagerActivity.REPORTING_COURSE_DATA, ReportingCourseData("acMedia", null))
                .putExtra(ManagerActivity.COACHING_AND_FEEDBACK_SIGN_OFF_STEP_DATA, CoachingApprovalsSingleStepData("u2", "Ted Lund", media))
        }
        await { managed(activity) is ApprovalRequestFragment && managed(activity)?.view != null }
        val view = managed(activity)!!.requireView()
        await { "Filmed it" in texts(view) }
        clickText(view, "Request changes")
        // Request changes rewrites the document's status to CHANGE REQUESTED.
        await { doc.get().result?.get("status") == "CHANGE REQUESTED" }
        assertEquals("CHANGE REQUESTED", doc.get().result!!.get("status"))
    }
}
