package com.dalnotix.android.axis.login

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.animation.Transformation
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.ViewSwitcher
import com.dalnotix.android.LauncherActivity
import com.dalnotix.android.LoginActivity
import com.dalnotix.android.MainActivity
import com.dalnotix.android.axis.AnswerSecurityQuestionsActivity
import com.dalnotix.android.axis.ForgotPasswordUsernameVerificationFragment
import com.dalnotix.android.axis.LoginAfterPasswordResetActivity
import com.dalnotix.android.axis.OrganizationActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.SecurityQuestionFragment
import com.dalnotix.android.axis.SecurityQuestionsActivity
import com.dalnotix.android.axis.SetPasswordActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import stubs.backend.record
import testsupport.TestApp
import testsupport.await
import testsupport.online

/** The password screens after the organisation page (organisation pier of stubs/seed.json), as a user goes through them. */
@RunWith(RobolectricTestRunner::class)
class PasswordFlowsTest {
    private fun switchers(v: View): List<ViewSwitcher> =
        if (v is ViewSwitcher) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { switchers(g.getChildAt(it)) } }.orEmpty()

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        await {
            // The host draws no frames: a shown checkmark's animation is run to its end here, as a device's frames run it,
            // and the looper's clock passes the pause after it.
            for (s in switchers(from.window.decorView)) s.inAnimation?.takeIf { s.displayedChild == 1 && !it.hasEnded() }?.run {
                initialize(1, 1, 1, 1)
                getTransformation(SystemClock.uptimeMillis(), Transformation())
                getTransformation(SystemClock.uptimeMillis() + duration + 1, Transformation())
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(from).peekNextStartedActivity() != null
        }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun loginPage(): LoginActivity {
        online()
        val org = next(Robolectric.buildActivity(LauncherActivity::class.java).setup().get(), OrganizationActivity::class.java)
        org.type(R.id.organization_slug, "pier")
        org.click(R.id.get_started_button)
        return next(org, LoginActivity::class.java).also { l -> await { l.findViewById<View>(R.id.login_button) != null } }
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()
    private fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    private fun account(id: String) = TestApp.backend.record("accounts", id)!!

    /** ST8 (first login), ST9: a given password leads to a new one, then to the security questions, then to Main. */
    @Test
    fun firstLoginSetsPasswordAndSecurityQuestions() {
        val login = loginPage()
        login.type(R.id.login_username, "nina")
        login.type(R.id.login_password, "given1")
        login.click(R.id.login_button)
        val set = next(login, SetPasswordActivity::class.java)
        set.type(R.id.axis_set_password_first_password, "newpass1")
        set.type(R.id.axis_set_password_second_password, "newpass2")
        assertFalse(set.findViewById<View>(R.id.submit_button)!!.isEnabled) // mismatched passwords
        set.type(R.id.axis_set_password_second_password, "newpass1")
        set.click(R.id.submit_button)
        val questions = next(set, SecurityQuestionsActivity::class.java)
        assertEquals("newpass1", account("u3")["password"].asString)
        for (answer in listOf("Rex", "rex", "Leeds")) {
            await { questions.findViewById<View>(R.id.axis_security_questions_button)?.isShown == true }
            val page = questions.supportFragmentManager.fragments.filterIsInstance<SecurityQuestionFragment>().last { it.userVisibleHint }.requireView()
            page.findViewById<Spinner>(R.id.question_spinner)!!.setSelection(1)
            await { page.findViewById<EditText>(R.id.security_question_answer)!!.isEnabled }
            page.findViewById<EditText>(R.id.security_question_answer)!!.setText(answer)
            page.findViewById<View>(R.id.axis_security_questions_button)!!.performClick()
            if (answer == "rex") await { dialogText() != null }
            if (answer == "rex") assertEquals(questions.getString(R.string.axis_security_questions_error_duplicate), dialogText().also { ShadowDialog.getLatestDialog()!!.dismiss() })
        }
        assertEquals(MainActivity::class.java.name, next(questions, MainActivity::class.java).componentName.className)
        assertTrue(account("u3")["securityQuestionAnswers"].toString().let { "\"Rex\"" in it && "\"First school?\"" in it && "\"Leeds\"" in it })
    }

    private fun forgotPassword(username: String): LoginActivity = loginPage().apply {
        click(R.id.login_forgot_password)
        await { findViewById<View>(R.id.axis_forgot_password_username_verification_username_text)?.isShown == true }
        assertFalse(findViewById<View>(R.id.continue_button)!!.isEnabled) // no username yet
        type(R.id.axis_forgot_password_username_verification_username_text, username)
        click(R.id.continue_button)
    }

    /** ST10: a username the organisation doesn't know gets the page's lookup error (the server's 404), no crash. */
    @Test
    fun forgotPasswordForUnknownUserShowsError() {
        val login = forgotPassword("nobody")
        await { dialogText() != null }
        assertEquals(login.getString(R.string.login_error_forgot_password_username_lookup_error, "nobody"), dialogText())
    }

    /** ST10: the page left while its lookup runs (the lookup's answer comes after): no crash, nothing opens. */
    @Test
    fun forgotPasswordPageLeftDuringTheLookup() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run) // the lookup ends at once; its answer waits on the main thread
        val login = forgotPassword("olga")
        login.supportFragmentManager.run { beginTransaction().remove(fragments.single { it is ForgotPasswordUsernameVerificationFragment }).commitNow() }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    /** ST10 (e-mail reset), ST12: an account without questions gets the reset e-mail, then the checkmark leads back to login. */
    @Test
    fun forgotPasswordByEmailReturnsToLogin() {
        val done = next(forgotPassword("olga"), LoginAfterPasswordResetActivity::class.java)
        done.click(R.id.login_button_continue_to_log_in_after_password_reset)
        assertEquals(LoginActivity::class.java.name, shadowOf(done).nextStartedActivity.component?.className)
    }

    /** ST10 (question reset), ST11, ST8 (forgot flow): answers to the account's questions give a reset token, the new password is set with it. */
    @Test
    fun forgotPasswordByQuestionsSetsNewPassword() {
        val answers = next(forgotPassword("omar"), AnswerSecurityQuestionsActivity::class.java)
        for ((page, text) in listOf("rex", "Hill Road").withIndex()) {
            await { answers.fragmentList[page].view?.isShown == true }
            val view = answers.fragmentList[page].requireView()
            assertFalse(view.findViewById<View>(R.id.axis_forgot_password_question_button)!!.isEnabled) // no answer yet
            view.findViewById<EditText>(R.id.axis_forgot_question_answer)!!.setText(text)
            view.findViewById<View>(R.id.axis_forgot_password_question_button)!!.performClick()
        }
        val set = next(answers, SetPasswordActivity::class.java)
        set.type(R.id.axis_set_password_first_password, "fresh44")
        set.type(R.id.axis_set_password_second_password, "fresh44")
        set.click(R.id.submit_button)
        next(set, LoginActivity::class.java)
        assertEquals("fresh44", account("u4")["password"].asString)
    }
}
