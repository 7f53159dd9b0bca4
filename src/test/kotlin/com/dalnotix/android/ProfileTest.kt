/*
 * Drives the profile tab of MainActivity as a signed-in user and checks where each preference row
 * leads. profile() signs in, selects the tab, waits for the fragment to resume and drains
 * activities already started, so that tap() returns only the one its own click starts. Server-side
 * effects are seeded and read through TestApp.backend.
 */
package com.dalnotix.android

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.axis.AboutAxisActivity
import com.dalnotix.android.languagePreference.LanguagePreferenceActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.functions.FirebaseFunctions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.record
import testsupport.TestApp
import testsupport.await
import testsupport.online
import testsupport.seedOrgFeatures
import testsupport.signIn
import testsupport.texts

/** The profile tab and the settings it opens (PR1–PR5, PR8), reached as a signed-in user reaches them. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Set by profile(); tap() reads started activities from it, so profile() must run first.
     */
    private lateinit var main: MainActivity

    private fun profile(user: String = "mara", password: String = "secret1"): ProfileFragment {
        main = Robolectric.buildActivity(MainActivity::class.java, signIn(user, password)).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.profile_tab
        val host = main.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single()
        // Waits until the nav host holds a resumed ProfileFragment before any of its preferences
        // are used.
        await { host.childFragmentManager.fragments.any { it is ProfileFragment && it.isResumed } }
        // Pops every activity started during startup; without this, a tap could return an earlier
        // intent instead of its own.
        while (shadowOf(main).nextStartedActivity != null) Unit
        return host.childFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
    }

    /**
     * Clicks a preference by key, idles the main looper so the click's work runs, and returns the
     * next started intent, or null when the row opened none, as with a dialog.
     */
    private fun tap(profile: ProfileFragment, key: String): Intent? {
        profile.findPreference<Preference>(key)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(main).nextStartedActivity
    }

    /** PR1: the account's name and e-mail; rate us opens the store; deregister, once confirmed, logs out. */
    @Test
    fun profileShowsTheAccountAndDeregisterLogsOut() {
        val profile = profile()
        val account = profile.findPreference<Preference>("pref_key_profile")!!
        assertEquals("Mara Quinn" to "mara@example.test", account.title to account.summary)
        assertEquals("com.android.vending", tap(profile, "pref_key_rate_us")!!.`package`)
        profile.scrollToPreference("pref_key_deregister_device")
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.logout_option)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // android.R.id.button1 is the dialog's positive button, here the confirmation.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1)!!.performClick()
        // The logout intent is awaited rather than read at once after the click.
        await { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(LogoutActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    /** PR2: a wrong old password is refused on the spot; the right one changes the password on the server. */
    @Test
    fun changePasswordSavesTheNewPasswordOnTheServer() {
        // ted signs in with secret2; his account record on the server is u2.
        tap(profile("ted", "secret2"), "pref_key_change_password")
        val dialog = ShadowDialog.getLatestDialog()
        // Fills all three fields and presses the positive button; the new password and its
        // confirmation are always secret22, so only the old one varies.
        fun save(old: String) {
            dialog.findViewById<EditText>(R.id.old_password_et)!!.setText(old)
            dialog.findViewById<EditText>(R.id.new_password_et)!!.setText("secret22")
            dialog.findViewById<EditText>(R.id.confirm_new_password_et)!!.setText("secret22")
            dialog.findViewById<View>(android.R.id.button1)!!.performClick()
        }
        save("nope12")
        // The wrong old password gives the invalid-entries toast, and the server still holds
        // secret2, checked at once without waiting.
        assertEquals(main.getString(R.string.invalid_entries), ShadowToast.getTextOfLatestToast())
        assertEquals("secret2", TestApp.backend.record("accounts", "u2")!!["password"].asString)
        save("secret2")
        // The right old password changes the record, which is awaited until it reads secret22.
        await { TestApp.backend.record("accounts", "u2")!!["password"].asString == "secret22" }
    }

    /** PR3: About opens the about screen. */
    @Test
    fun aboutOpensTheAboutScreen() {
        assertEquals(AboutAxisActivity::class.java.name, tap(profile(), "pref_key_about_axis")!!.component?.className)
    }

    /** PR4: online, with the organisation's language feature on, the language row opens the language picker. */
    @Test
    fun languageRowOpensTheLanguagePicker() {
        // Both are set before profile(), so the fragment is built with them in place.
        online()
        seedOrgFeatures("enableLanguagePreference")
        assertEquals(LanguagePreferenceActivity::class.java.name, tap(profile(), "pref_key_language")!!.component?.className)
    }

    /** PR8: More settings opens its screen. */
    @Test
    fun moreSettingsOpensItsScreen() {
        assertEquals(MoreSettingsActivity::class.java.name, tap(profile(), "pref_key_more_settings")!!.component?.className)
    }

    /** PR5: on the release endpoint (the app's own) What's new opens; it signs in as the account the what's-new function names and shows that title's live TOC. */
    @Test
    fun whatsNewShowsTheTitleTheFunctionNames() {
        // Seeds a live TOC for bh2 whose only exhibit, Unlock the doors, is the text the
        // what's-new screen must show.
        TestApp.backend.seed("""{"liveTocs": [{"s9id": "lt2", "bundleHistoryId": "bh2", "metadata": {"title": "Opening Checklist", "shortname": "opening"},
              "spine": {"units": [{"s9id": "un2", "title": "Start", "chapters": [{"s9id": "ch2", "title": "Doors", "exhibits": [{"s9id": "ex2", "title": "Unlock the doors"}]}]}]}}]}""")
        // Fixes the callable's answer: mara's credentials plus org, site and bundle ids, with bh2
        // matching the seeded TOC.
        FirebaseFunctions.getInstance().setCallableResult("whatsNewInkdocData",
            hashMapOf("user" to "mara", "password" to "secret1", "organizationId" to "org1", "siteId" to "site1", "bundleId" to "bh2"))
        online()
        val intent = tap(profile(), "pref_key_whats_new")!!
        // The tapped intent is only recorded, so the test starts WhatsNewActivity with it by hand.
        val whatsNew = Robolectric.buildActivity(WhatsNewActivity::class.java, intent).setup().get()
        await { "Unlock the doors" in texts(whatsNew.window.decorView) }
        assertTrue("Unlock the doors" in texts(whatsNew.window.decorView))
    }
}
