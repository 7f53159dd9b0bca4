package testsupport

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LauncherActivity
import com.dalnotix.android.LoginActivity
import com.dalnotix.android.MainActivity
import com.dalnotix.android.R
import com.dalnotix.android.axis.OrganizationActivity
import com.dalnotix.api.ApiContext
import com.dalnotix.api.Endpoint
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

private fun <T : Activity> next(from: Activity, type: Class<T>): T {
    await { shadowOf(from).peekNextStartedActivity() != null }
    return Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().get()
}

/** Goes to the login page as a user does (launcher → organisation harbour → login) and sends [user] and [password]. */
fun logIn(user: String, password: String): LoginActivity {
    val org = next(Robolectric.buildActivity(LauncherActivity::class.java).setup().get(), OrganizationActivity::class.java)
    org.findViewById<EditText>(R.id.organization_slug)!!.setText("harbour")
    org.findViewById<View>(R.id.get_started_button)!!.performClick()
    val login = next(org, LoginActivity::class.java)
    await { login.findViewById<View>(R.id.login_button) != null }
    login.findViewById<EditText>(R.id.login_username)!!.setText(user)
    login.findViewById<EditText>(R.id.login_password)!!.setText(password)
    login.findViewById<View>(R.id.login_button)!!.performClick()
    return login
}

/**
 * Signs [user] in to organisation harbour as a user does ([logIn]) and returns the intent with which the login starts
 * MainActivity. mara/secret1 is the team manager, ted/secret2 the plain learner; ted's consent to the site's form is
 * given on the stand-in first, so that the login goes straight on (SessionTest presses the consent screen itself).
 */
fun signIn(user: String = "mara", password: String = "secret1"): Intent {
    if (user == "ted") TestApp.backend.seed("""{"userConsents": [{"userId": "u2", "formId": "cf1", "organizationId": "org1", "trackingConsent": true}]}""")
    val login = logIn(user, password)
    await { shadowOf(login).peekNextStartedActivity() != null }
    return shadowOf(login).nextStartedActivity.also {
        assertEquals(it.extras?.keySet()?.joinToString { k -> "$k=${it.extras?.get(k)}" }, MainActivity::class.java.name, it.component?.className)
    }
}

/**
 * Signs [userId] in as the login ends, without its screens, on a connected network: a token the backend stand-in
 * knows, in a new ApiContext that [setUp] may fill further (site, names), handed to the app as the login hands it.
 */
fun signedIn(userId: String = "u1", setUp: ApiContext.() -> Unit = {}): ApiContext {
    online()
    TestApp.backend.seed("""{"tokens": [{"accessToken": "tok-$userId", "userId": "$userId"}]}""")
    val context = ApiContext(Endpoint.RELEASE_ENDPOINT, ApiContext.DEVICE_TYPE_ANDROID_NORMAL, "d1", false)
    context.accessTokenContainer.accessToken = "tok-$userId"
    context.account.s9id = userId
    context.setUp()
    ApplicationProvider.getApplicationContext<DalnotixApplication>().resetWithContext(context)
    return context
}
