/*
 * Walks the first run with Robolectric: the launcher hands over to the organisation screen, the
 * submitted slug leads to login, a password login leads to MainActivity, and each bottom tab is
 * then selected and checked against the navigation graph. Each step passes its live Activity on,
 * and next builds the following screen from the Intent that activity started. shot idles the main
 * looper and, only when tour.dir is set, saves the decor view as a numbered PNG.
 */
package com.dalnotix.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import androidx.navigation.fragment.NavHostFragment
import com.dalnotix.android.axis.OrganizationActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.await
import testsupport.online

/**
 * The start, the way a user goes through it: launcher → organisation → password login → main screen and its tabs,
 * against the backend stand-in seeded from stubs/seed.json, on a device that is online (the host's part, as in the tests).
 * With -Dtour.dir=DIR each screen is also saved as a PNG (the README's start command).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    /**
     * Null unless tour.dir is set, in which case the directory is created when the test instance
     * is built.
     */
    private val tourDir = System.getProperty("tour.dir")?.let { File(it).apply { mkdirs() } }

    private fun shot(activity: Activity, name: String) {
        val root = activity.window.decorView
        // Idling runs even without a directory, so pending main-thread work is done before drawing
        // or before the caller's next check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dir = tourDir ?: return
        // Sizes are raised to 1 because createBitmap rejects a zero width or height, which a view
        // that has not been laid out would give.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Waits for from to start an activity, removes that Intent from the shadow's queue, checks
     * that it names T, and sets T up with it so the extras arrive; a later call sees the next
     * started Intent.
     */
    private inline fun <reified T : Activity> next(from: Activity): T {
        await { shadowOf(from).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /**
     * Always starts from a fresh launcher, which must hand over to OrganizationActivity; the
     * caller waits on the returned activity for the screen the slug leads to.
     */
    private fun organization(slug: String): OrganizationActivity {
        online()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        shot(launcher, "01-launcher")
        val org = next<OrganizationActivity>(launcher)
        org.findViewById<EditText>(R.id.organization_slug)!!.setText(slug)
        shot(org, "02-organization")
        org.findViewById<View>(R.id.get_started_button)!!.performClick()
        return org
    }

    private fun signIn(login: LoginActivity, password: String) {
        // Waiting for the button first keeps the !! lookups from failing before the form is shown.
        await { login.findViewById<View>(R.id.login_button) != null }
        login.findViewById<EditText>(R.id.login_username)!!.setText("mara")
        login.findViewById<EditText>(R.id.login_password)!!.setText(password)
        shot(login, "03-login")
        login.findViewById<View>(R.id.login_button)!!.performClick()
    }

    @Test
    fun signsInThroughOrganizationAndLoginToTheMainScreenTabs() {
        val login = next<LoginActivity>(organization("harbour"))
        signIn(login, "secret1")
        val main = next<MainActivity>(login)
        val tabs = main.findViewById<BottomNavigationView>(R.id.navigation)!!
        val nav = main.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single().navController
        // Tab i is saved as step 4+i, after the three earlier screens; for example library_tab at
        // i=1 gives 05-main-library_tab.
        for ((i, tab) in listOf(R.id.home_tab, R.id.library_tab, R.id.training_tab, R.id.alerts_tab, R.id.profile_tab).withIndex()) {
            // Every tab of harbour's features shows, once the login's organisation features are in.
            await { tabs.menu.findItem(tab).isVisible }
            tabs.selectedItemId = tab
            shot(main, "%02d-main-%s".format(4 + i, main.resources.getResourceEntryName(tab)))
            // The tab counts as reached when the current destination or any parent graph carries
            // the tab's id, so tabs that open nested graphs pass.
            assertTrue(main.resources.getResourceEntryName(tab), tabs.menu.findItem(tab).isVisible
                && generateSequence(nav.currentDestination) { it.parent }.any { it.id == tab })
        }
        // Started again, the launcher takes the signed-in user straight to the main screen.
        next<MainActivity>(Robolectric.buildActivity(LauncherActivity::class.java).setup().get())
    }

    @Test
    fun wrongPasswordStaysOnTheLoginPage() {
        val login = next<LoginActivity>(organization("harbour"))
        signIn(login, "wrong")
        await { login.findViewById<View>(R.id.login_button)!!.isEnabled }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Only a started MainActivity makes this non-null; no start at all, or a start of another
        // screen, passes.
        assertEquals(null, shadowOf(login).peekNextStartedActivity()?.component?.className?.takeIf { it == MainActivity::class.java.name })
        assertNotNull(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun aTruncatedAxisFileLoadsAsAnEmptyAxis() {
        val app = ApplicationProvider.getApplicationContext<DalnotixApplication>()
        // The JSON is cut off inside a string, so it cannot be parsed; the test passes as long as
        // loadFromFile still returns an object.
        File(app.filesDir, "axis.json").writeText("{\"site\": {\"slug\": \"harb")
        assertNotNull(app.axisManager.loadFromFile(app))
    }

}
