/*
 * Checks the forms rules without any screens: condition visibility, calculated fields, how stored
 * submission ids are kept, and a spreadsheet code with no row. setUp writes axis.json, points the
 * JotForm API service at the base URL setting, and builds the repository on Dispatchers.IO
 * together with a FirebaseManager. Tests that hit the network seed TestApp.backend with JSON
 * first. They then run each suspend call through call, which keeps the main looper turning while
 * the call is in progress.
 */
package com.dalnotix.android.forms

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.firebase.FirebaseManager
import com.dalnotix.android.forms.api.ConditionItem
import com.dalnotix.android.forms.api.FormResult
import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.JotFormApiService
import com.dalnotix.android.forms.utils.addAnswer
import com.dalnotix.android.forms.utils.getFormWithAnswersFromJson
import com.dalnotix.android.forms.utils.updateCalculations
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.TestApp

/** The forms rules below the screens (WorkFlowsTest): conditions, calculations, a code with no sheet row. */
@RunWith(RobolectricTestRunner::class)
class FormsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var repository: JotFormRepository
    private lateinit var firebaseManager: FirebaseManager

    @Before
    fun setUp() {
        File(app.filesDir, "axis.json").writeText("""{"site":{"slug":"acme"}}""")
        JotFormApiService.useBaseUrlSetting(app)
        repository = JotFormRepository(JotFormApiService.instance.jotFormApi, JotFormApiService.sheetInstance.spreadsheetsApi, Dispatchers.IO)
        firebaseManager = FirebaseManager.getOrCreate(app)
    }

    /** Runs a call off the main thread while the main looper delivers the Firestore callbacks. */
    private fun <T> call(block: suspend () -> T): T {
        // The block runs on IO. The loop idles the main looper every 5 ms so that callbacks posted
        // to it can run; without this, a call waiting on them would never finish. There is no
        // timeout. await returns the result, or rethrows the exception the block threw.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return runBlocking { result.await() }
    }

    @Test
    fun fo3_anAnswerShowsTheFieldItsConditionNames() {
        // Seeds user lee with key fk-lee in team ft3, and form f2 with a Yes/No radio (question 1)
        // and a textbox (question 2). Condition c1 shows field 2 when field 1 equals "No". Its
        // terms and action are JSON strings nested inside the JSON.
        TestApp.backend.seed("""{"formKeys":[{"key":"fk-lee","username":"lee","access":"full"}],
            "formTeams":[{"id":"ft3","name":"Night Crew","members":["lee"]}],
            "formAssets":[{"id":"f2","teamId":"ft3","username":"lee","title":"Check","status":"ENABLED","created_at":"2024-01-01",
              "updated_at":"2024-01-01","new":"0","count":0,"type":"LEGACY","favorite":"0","archived":"0","url":"","assetType":"form"}],
            "formQuestions":[{"s9id":"f2","1":{"qid":"1","name":"ok","order":"1","text":"Door shut?","type":"control_radio","options":"Yes|No"},
              "2":{"qid":"2","name":"why","order":"2","text":"Why not?","type":"control_textbox"}}],
            "formProperties":[{"s9id":"f2","assigneeSubmissionPermission":"submitAndEdit","conditions":[{"id":"c1","type":"field",
              "terms":"[{\"id\":\"t\",\"field\":\"1\",\"operator\":\"equals\",\"value\":\"No\",\"isError\":false}]",
              "action":"[{\"id\":\"a\",\"visibility\":\"Show\",\"isError\":false,\"field\":\"2\",\"fields\":[],\"resultField\":\"\"}]"}]}]}""")
        val user = call { repository.getUserData("lee", "fk-lee") } as FormResult.Success
        val form = call { repository.processUserTeamFormDetails(user.data.key, user.data.teamsData, firebaseManager, "u2").toList() }
        val questions = ((form.single() as FormResult.Success).data.formSummary.formDetails).getFormWithAnswersFromJson()
        // Field 2 starts hidden ("Yes"). Answering "No" shows it, and answering "Yes" keeps it
        // hidden. Each addAnswer call starts from questions.
        assertEquals("Yes", questions.single { it.id == "2" }.question.hidden)
        assertEquals("No", questions.addAnswer("1", "No", false).single { it.id == "2" }.question.hidden)
        assertEquals("Yes", questions.addAnswer("1", "Yes", false).single { it.id == "2" }.question.hidden)
    }

    @Test
    fun fo3_aCalculationFillsItsResultField() {
        // Question 1 is answered and question 2 is not. The expected 20 fits {1}=10 and {2}=0 in
        // {1}*2+{2}: 10*2+0 = 20.
        val questions = """[{"id":"1","answer":"Yes","question":{"qid":"1","name":"a","order":"1","text":"A","type":"control_radio","calcValues":"10|0"}},
            {"id":"2","question":{"qid":"2","name":"b","order":"2","text":"B","type":"control_radio","calcValues":"5|1"}},
            {"id":"3","question":{"qid":"3","name":"sum","order":"3","text":"Sum","type":"control_number"}}]""".getFormWithAnswersFromJson()
        val sum = ConditionItem(
            """[{"id":"a","visibility":"","isError":false,"field":"","fields":[],"resultField":"3","operands":"1,2","equation":"{1}*2+{2}","decimalPlaces":"0","showEmptyDecimals":false}]""",
            "c2", """[{"id":"t","field":"1","operator":"isFilled","value":"","isError":false}]""", "calculation")
        // The isFilled term is on field 1, which has an answer, so the calculation runs.
        // decimalPlaces "0" gives "20" with no fractional part.
        assertEquals("20", updateCalculations(questions, listOf(sum), false).single { it.id == "3" }.answer)
    }

    @Test
    fun fo3_aCalculationResultKeepsItsPointInACommaLocaleAndWithNoDecimalPlaces() {
        // Same answers as above, so {1}/4+{2} gives 10/4+0 = 2.5.
        val questions = """[{"id":"1","answer":"Yes","question":{"qid":"1","name":"a","order":"1","text":"A","type":"control_radio","calcValues":"10|0"}},
            {"id":"2","question":{"qid":"2","name":"b","order":"2","text":"B","type":"control_radio","calcValues":"5|1"}},
            {"id":"3","question":{"qid":"3","name":"sum","order":"3","text":"Sum","type":"control_number"}}]""".getFormWithAnswersFromJson()
        fun quarter(places: String) = ConditionItem(
            """[{"id":"a","visibility":"","isError":false,"field":"","fields":[],"resultField":"3","operands":"1,2","equation":"{1}/4+{2}",$places"showEmptyDecimals":false}]""",
            "c2", """[{"id":"t","field":"1","operator":"isFilled","value":"","isError":false}]""", "calculation")
        val locale = Locale.getDefault()
        // Locale.GERMANY uses a comma as its decimal separator. The result must still read "2.5",
        // both with decimalPlaces "1" and with no decimalPlaces key at all.
        Locale.setDefault(Locale.GERMANY)
        try {
            assertEquals("2.5", updateCalculations(questions, listOf(quarter(""""decimalPlaces":"1",""")), false).single { it.id == "3" }.answer)
            assertEquals("2.5", updateCalculations(questions, listOf(quarter("")), false).single { it.id == "3" }.answer)
        } finally {
            // The default locale is JVM-wide, so it is restored in finally even when an assertion
            // fails, keeping later tests unaffected.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun fo7_storedSubmissionIdsPastTheFetchLimitAreKept() {
        // Eighty-one submission ids are seeded in the backend and also stored in the workflow
        // document for user u1 and form f1.
        val ids = (1..81).map { "s$it" }
        TestApp.backend.seed("""{"submissions":[${ids.joinToString { """{"id":"$it","form_id":"f1","ip":"","created_at":"2024-01-01","status":"ACTIVE",
            "new":"0","flag":"0","notes":"","username":"mara","answers":{}}""" }}]}""")
        firebaseManager.workflowDocument!!.set(mapOf("users" to mapOf("u1" to mapOf("f1" to mapOf("submissions" to ids)))))
        call { repository.getFormSubmissions("f1", "fk-mara", "ft1", firebaseManager, "u1") }
        val stored = call { firebaseManager.workflowDocument!!.get().result.get("users") } as Map<*, *>
        // After getFormSubmissions, the stored list must still hold all 81 ids in their original
        // order.
        assertEquals(ids, ((stored["u1"] as Map<*, *>)["f1"] as Map<*, *>)["submissions"])
    }

    @Test
    fun fo6_aCodeWithNoSheetRowIsNoSuccess() {
        // A code with no sheet row still comes back as FormResult.Success, with data.success
        // false. A Failure would break the cast with a ClassCastException.
        val missing = call { repository.getSpreadSheetData(mapOf("formID" to "f1", "code" to "B1")) } as FormResult.Success
        assertFalse(missing.data.success)
    }
}
