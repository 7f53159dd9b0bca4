package testsupport

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.dalnotix.android.LauncherActivity
import com.dalnotix.android.LoginActivity
import com.dalnotix.android.MainActivity
import com.dalnotix.android.PrivacySettingActivity
import com.dalnotix.android.R
import com.dalnotix.android.axis.OrganizationActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

private fun <T : Activity> next(from: Activity, type: Class<T>): T {
    await { shadowOf(from).peekNextStartedActivity() != null }
    return Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().get()
}

/**
 * Signs [user] in to organisation harbour as a user does (launcher → organisation → login page; a consent form the
 * login asks for is accepted) and returns the intent with which the login starts MainActivity.
 * mara/secret1 is the team manager (consent given in the seed), ted/secret2 the plain learner.
 */
fun signIn(user: String = "mara", password: String = "secret1"): Intent {
    val org = next(Robolectric.buildActivity(LauncherActivity::class.java).setup().get(), OrganizationActivity::class.java)
    org.findViewById<EditText>(R.id.organization_slug)!!.setText("harbour")
    org.findViewById<View>(R.id.get_started_button)!!.performClick()
    val login = next(org, LoginActivity::class.java)
    await { login.findViewById<View>(R.id.login_button) != null }
    login.findViewById<EditText>(R.id.login_username)!!.setText(user)
    login.findViewById<EditText>(R.id.login_password)!!.setText(password)
    login.findViewById<View>(R.id.login_button)!!.performClick()
    await { shadowOf(login).peekNextStartedActivity() != null || shadowOf(login).peekNextStartedActivityForResult() != null }
    shadowOf(login).nextStartedActivityForResult?.intent?.let { asked ->
        val privacy = Robolectric.buildActivity(PrivacySettingActivity::class.java, asked).setup().get()
        val accept = privacy.findViewById<View>(R.id.button_accept)!!
        await { accept.isEnabled }
        accept.performClick()
        await { privacy.isFinishing }
        shadowOf(login).receiveResult(asked, shadowOf(privacy).resultCode, shadowOf(privacy).resultIntent)
        await { shadowOf(login).peekNextStartedActivity() != null }
    }
    return shadowOf(login).nextStartedActivity.also { assertEquals(it.extras?.keySet()?.joinToString { k -> "$k=${it.extras?.get(k)}" }, MainActivity::class.java.name, it.component?.className) }
}
