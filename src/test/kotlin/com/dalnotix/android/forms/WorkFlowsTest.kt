package com.dalnotix.android.forms

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.test.core.app.ApplicationProvider
import app.firebase.FirebaseManager
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.MainActivity
import com.dalnotix.android.R
import com.dalnotix.android.forms.api.FormType
import com.dalnotix.android.forms.room.FormDatabase
import com.dalnotix.android.utils.WorkflowUtils
import java.net.URL
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.TestApp
import testsupport.await
import testsupport.composeRoots
import testsupport.settle
import testsupport.signedIn

/**
 * The workflows screen as the app opens it (MainActivity's graph, workflows destination), signed in as mara, with
 * the workflow settings of site harbour synced from the Firestore stand-in and team ft1's form f1 of stubs/seed.json.
 */
@RunWith(RobolectricTestRunner::class)
class WorkFlowsTest {
    private val app = ApplicationProvider.getApplicationContext<DalnotixApplication>()

    private var host: org.robolectric.android.controller.ActivityController<*>? = null

    /** Compose's frame clock is the main thread's for the whole run: the screen goes, and its last frame runs. */
    @org.junit.After
    fun close() {
        host?.pause()?.stop()?.destroy()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        TimeZone.setDefault(null)
    }

    private fun open(isNewWorkflow: Boolean = false, teams: List<String> = listOf("ft1-morning")): FragmentActivity {
        // A device set to UTC, five hours ahead of the forms server's New York time in winter.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        signedIn { account.username = "mara@harbour" }
        java.io.File(app.filesDir, "axis.json").writeText("""{"site":{"slug":"harbour"}}""")
        val firebaseManager = FirebaseManager.getOrCreate(app)
        firebaseManager.workflowsCollection.document("harbour")
            .set(mapOf("apiKey" to "fk-mara", "enableWorkflows" to true, "teams" to teams))
        // The app's process-wide singletons belong to this test's app (each test starts a new one).
        WorkFlowsLiveData.sInstance = WorkFlowsLiveData(WorkFlowsDataHelper(app))
        FormDatabase::class.java.getDeclaredField("Instance").apply { isAccessible = true }.set(null, null)
        WorkflowUtils.updateWorkflowsFromFirestore(firebaseManager, "harbour", WorkFlowsDataHelper(app))
        await { WorkFlowsDataHelper(app).getWorkFlowsData().apiKey == "fk-mara" }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { host = it }.get()
        // Home's workflows section opens the screen through this action.
        Navigation.findNavController(activity, R.id.fragment_container)
            .navigate(R.id.action_home_tab_to_workflows_fragment, bundleOf("isNewWorkflow" to isNewWorkflow))
        return activity
    }

    private fun nodes() = composeRoots().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun texts(n: SemanticsNode) =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)

    private fun find(activity: FragmentActivity, text: String): SemanticsNode? {
        settle { nodes().any { text in texts(it) } }
        return nodes().firstOrNull { text in texts(it) }
    }

    private fun click(activity: FragmentActivity, text: String) {
        find(activity, text)!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle { true }
    }

    /** Types into the first text field below the title [field]. */
    private fun type(activity: FragmentActivity, field: String, text: String) {
        val top = find(activity, field)!!.boundsInRoot.top
        nodes().filter { SemanticsActions.SetText in it.config && it.boundsInRoot.top >= top }
            .minBy { it.boundsInRoot.top }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle { true }
    }

    /** A local date-time as the forms screens show it. */
    private fun shown(time: LocalDateTime) = time.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT))

    private fun submissions() = URL("${TestApp.backend.baseUrl()}forms/API/form/f1/submissions?apiKey=fk-mara").readText()

    @Test
    fun fo1_fo8_theSyncedTeamsFormIsListedAndTheToggleSwitchesToTheSubmittedTab() {
        val activity = open()
        assertNotNull(find(activity, "Temperature log"))
        assertNotNull(find(activity, "New"))
        click(activity, "Submitted")
        settle { nodes().none { "New" in texts(it) } }
        assertTrue(nodes().none { "New" in texts(it) })
    }

    @Test
    fun fo2_choosingAnotherTeamReloadsItsForms() {
        TestApp.backend.seed("""{"formTeams":[{"id":"ft2","name":"Night Crew","members":["mara"]}],
            "formAssets":[{"id":"f4","teamId":"ft2","username":"mara","title":"Fridge check","status":"ENABLED",
              "created_at":"2024-01-01 09:00:00","updated_at":"2024-01-01 09:00:00","new":"0","count":0,"type":"LEGACY","favorite":"0",
              "archived":"0","url":"","assetType":"form"}],
            "formQuestions":[{"s9id":"f4","1":{"qid":"1","name":"t","order":"1","text":"Fridge temperature","type":"control_textbox"}}]}""")
        val activity = open(teams = listOf("ft1-morning", "ft2"))
        assertNotNull(find(activity, "Temperature log"))
        click(activity, "Teams")
        click(activity, "Night Crew")
        assertNotNull(find(activity, "Fridge check"))
        assertEquals("ft2", WorkFlowsDataHelper(app).getSelectedTeam())
    }

    /** On a tall phone, so that the saved list's row is in view below the new forms. */
    @Test
    @Config(qualifiers = "w411dp-h2000dp")
    fun fo3_fo4_aFilledInFormIsSavedAsADraftAndReopensWithItsAnswers() {
        // A form of team ft1 of its own, with two questions, that no other test submits.
        TestApp.backend.seed("""{"formAssets":[{"id":"f5","teamId":"ft1","username":"mara","title":"Chiller log",
            "status":"ENABLED","created_at":"2024-01-03 09:00:00","updated_at":"2024-01-03 09:00:00","new":"0","count":0,
            "type":"LEGACY","favorite":"0","archived":"0","url":"","assetType":"form"}],
            "formQuestions":[{"s9id":"f5","1":{"qid":"1","name":"freezer","order":"1","text":"Freezer temperature","type":"control_textbox"},
              "2":{"qid":"2","name":"fridge","order":"2","text":"Fridge temperature","type":"control_textbox"}}]}""")
        val activity = open()
        click(activity, "Chiller log")
        type(activity, "Freezer temperature", "-18")
        type(activity, "Fridge temperature", "+4")
        val before = LocalDateTime.now()
        click(activity, "Save")
        assertNotNull(find(activity, "Saved"))
        // The draft shows the clock time at which it was saved, as a submission made then would.
        assertTrue(listOf(before, LocalDateTime.now()).any { find(activity, "Saved " + shown(it)) != null })
        val saved = runBlocking { FormDatabase.getDatabase(app).formDao().loadUserSavedForms("u1", "ft1").first() }
        assertEquals(FormType.STARTED, saved.single().formType)
        assertTrue(saved.single().formDetails.contains("-18"))
        // Reopened from the saved list, the draft shows both answers.
        click(activity, "Chiller log")
        assertNotNull(find(activity, "-18"))
        assertNotNull(find(activity, "+4"))
        // Submitted, the draft leaves the saved list: Home's list has the form as new again, with its one submission.
        click(activity, "SUBMIT")
        click(activity, "Okay")
        val home = ViewModelProvider(activity)[JotFormViewModel::class.java].homeWorkFlowsList
        var listed: Pair<FormType, Int>? = null
        settle {
            listed = runBlocking { home.first() }.firstOrNull { it.formId == "f5" }?.run { formType to submissionCount }
            listed == (FormType.NEW to 1)
        }
        assertEquals(FormType.NEW to 1, listed)
        assertTrue(runBlocking { FormDatabase.getDatabase(app).formDao().loadUserSavedForms("u1", "ft1").first() }.isEmpty())
    }

    @Test
    fun fo5_fo7_aNewWorkflowIsSubmittedAndItsSubmissionIsShownAndEdited() {
        TestApp.backend.seed("""{"formProperties":[{"s9id":"f1","assigneeSubmissionPermission":"submitAndEdit"}]}""")
        val activity = open(isNewWorkflow = true)
        click(activity, "Temperature log")
        click(activity, "START")
        type(activity, "Freezer temperature", "-17")
        click(activity, "SUBMIT")
        click(activity, "Okay")
        assertTrue(submissions().contains("\"answer\":\"-17\""))
        val nav = Navigation.findNavController(activity, R.id.fragment_container)
        settle { nav.currentDestination?.id == R.id.home_tab }
        assertEquals(R.id.home_tab, nav.currentDestination?.id)
        nav.navigate(R.id.action_home_tab_to_workflows_fragment, bundleOf("isNewWorkflow" to false))
        click(activity, "Submitted")
        // The row also reads the form's assigned date: 09:00 in New York is 14:00 on this device.
        assertTrue("Assigned " + shown(LocalDateTime.of(2024, 1, 1, 14, 0)) in texts(find(activity, "1 submission")!!))
        click(activity, "Temperature log")
        click(activity, nodes().flatMap { texts(it) }.first { it.startsWith("Last submitted") })
        assertNotNull(find(activity, "-17"))
        click(activity, "Edit")
        type(activity, "Freezer temperature", "-16")
        click(activity, "SUBMIT")
        click(activity, "Okay")
        assertTrue(submissions().contains("\"answer\":\"-16\"") && !submissions().contains("\"answer\":\"-17\""))
    }

    @Test
    fun fo6_aLookedUpCodeFillsTheFormAndARequiredFieldLeftEmptyKeepsSubmitOff() {
        // A form of team ft1 with a required code looked up in a sheet, and the field the lookup fills.
        TestApp.backend.seed("""{"formAssets":[{"id":"f3","teamId":"ft1","username":"mara","title":"Freezer check",
            "status":"ENABLED","created_at":"2024-01-02 09:00:00","updated_at":"2024-01-02 09:00:00","new":"0","count":0,
            "type":"LEGACY","favorite":"0","archived":"0","url":"","assetType":"form"}],
            "formQuestions":[{"s9id":"f3","1":{"qid":"1","name":"unit","order":"1","text":"Unit code","type":"control_widget",
              "required":"Yes"},"2":{"qid":"2","name":"temp","order":"2","text":"Freezer temperature","type":"control_textbox"}}],
            "sheetRows":[{"s9id":"r3","formId":"f3","lookup":"A7","values":["-20"],"labels":["Freezer temperature"]}]}""")
        val activity = open()
        click(activity, "Freezer check")
        assertTrue(SemanticsProperties.Disabled in find(activity, "SUBMIT")!!.config)
        type(activity, "Unit code", "a7")
        click(activity, "Enter")
        assertNotNull(find(activity, "-20"))
        assertTrue(SemanticsProperties.Disabled !in find(activity, "SUBMIT")!!.config)
    }
}

