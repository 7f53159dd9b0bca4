/*
 * Tests the alerts tab and the home screen against a notice seeded fresh for each test. It covers
 * listing the notice, opening its detail, recording a read on the backend, the tab badge, the
 * activity lists fed by seeded feed activities, and the offline banner. onlineWithNotice puts the
 * device online and seeds the org features and the notice before each test; alertsTab builds a
 * signed-in MainActivity, selects the alerts tab once it is visible and waits for UpdatesFragment.
 * Lookups read only the visible TextViews of the primary navigation fragment's view, and click
 * climbs to the nearest ancestor with a click listener.
 */
package com.dalnotix.android.axis.alerts

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.MainActivity
import com.dalnotix.android.R
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.alerts.ui.UpdatesFragment
import com.dalnotix.android.axis.alerts.ui.UpdatesFragmentDirections
import com.dalnotix.api.CourseAssignment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.record
import testsupport.TestApp
import testsupport.await
import testsupport.clickText
import testsupport.online
import testsupport.seedOrgFeatures
import testsupport.signIn

/** The alerts tab after sign-in as mara (AL1–AL4, AL6, HO1's offline banner) and on the home tab (HO3), with an unread notice of the test's own. */
@RunWith(RobolectricTestRunner::class)
class AlertsTest {
    private val app get() = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The nanoTime suffix gives each test its own notice id and title, so texts or read records
     * left on the shared backend by another test never match.
     */
    private val id = "drill${System.nanoTime()}"
    private val title = "Drill $id"

    @Before
    fun onlineWithNotice() {
        online()
        seedOrgFeatures("enableNoticesOnWebPhase1", "enableTraining", "enableTrainingMobileBeta", "enableNotifications")
        // startAt lies one minute before now, so the notice has already started when the app loads
        // it.
        TestApp.backend.seed("""{"notices": [{"noticeId": "$id", "organizationId": "org1", "type": "message", "title": "$title",
            "message": "Meet at the car park.", "priority": "urgent", "state": "active", "startAt": ${System.currentTimeMillis() - 60_000},
            "createdAt": 1700000000000, "updatedAt": 1700000000000}]}""")
    }

    /**
     * Set only in alertsTab; the offline test needs it to cycle the activity, and tests that build
     * MainActivity themselves leave it unset.
     */
    private lateinit var shell: org.robolectric.android.controller.ActivityController<MainActivity>
    private fun alertsTab(): MainActivity {
        shell = Robolectric.buildActivity(MainActivity::class.java, signIn()).setup()
        val main = shell.get()
        val tabs = main.findViewById<BottomNavigationView>(R.id.navigation)!!
        // The item turns visible only once the seeded features are in, so the wait comes before
        // selecting it.
        await { tabs.menu.findItem(R.id.alerts_tab).isVisible }
        tabs.selectedItemId = R.id.alerts_tab
        // The primary navigation fragment being UpdatesFragment means the tab's screen is in place
        // for text lookups.
        await { host(main).childFragmentManager.primaryNavigationFragment is UpdatesFragment }
        return main
    }
    private fun host(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
    /**
     * !! and requireView fail the test if no destination or no view is there yet.
     */
    private fun screen(main: MainActivity) = host(main).childFragmentManager.primaryNavigationFragment!!.requireView()
    /**
     * Walks depth-first in child order; a view that is not shown drops its whole subtree, and
     * Buttons count because they are TextViews.
     */
    private fun shown(v: View): List<TextView> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { shown(v.getChildAt(it)) }
        else -> emptyList()
    }
    private fun texts(main: MainActivity) = shown(screen(main)).map { it.text.toString() }
    private fun shows(main: MainActivity, text: String): Boolean {
        // Read again after the wait, so the caller asserts on the current texts.
        await { texts(main).contains(text) }
        return texts(main).contains(text)
    }
    private fun click(main: MainActivity, text: String) {
        // first fails unless some shown text equals the label exactly. The climb stops at the
        // first view with a click listener, such as a row container, and !! fails if no view has
        // one.
        var v: View? = shown(screen(main)).first { it.text.toString() == text }
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    @Test
    fun updatesTabShowsTheNoticeWhichOpensAndIsMarkedRead() {
        val main = alertsTab()
        assertTrue(texts(main).toString(), shows(main, title))
        click(main, title)
        await { host(main).navController.currentDestination!!.id == R.id.NoticeDetail }
        assertEquals(R.id.NoticeDetail, host(main).navController.currentDestination!!.id)
        assertTrue(texts(main).toString(), shows(main, "Meet at the car park."))
        // The read is stored under noticeReads with the key u1 followed by the notice id.
        await { TestApp.backend.record("noticeReads", "u1:$id") != null }
        assertNotNull(TestApp.backend.record("noticeReads", "u1:$id"))
    }

    @Test
    fun noticesListShowsTheNotice() {
        val main = alertsTab()
        assertTrue(texts(main).toString(), shows(main, title))
        // Navigates straight to the list destination and waits until it is current before reading
        // texts.
        host(main).navController.navigate(R.id.noticesListFragment)
        await { host(main).navController.currentDestination!!.id == R.id.noticesListFragment }
        assertTrue(texts(main).toString(), shows(main, title))
    }

    @Test
    fun unreadNoticesShowOnTheAlertsBadge() {
        val main = Robolectric.buildActivity(MainActivity::class.java, signIn()).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation)!!
        // getBadge is null until a badge exists; the count is only bounded below, since older
        // unread notices on the backend add to it.
        await { nav.getBadge(R.id.alerts_tab)?.isVisible == true }
        assertTrue(nav.getBadge(R.id.alerts_tab)!!.number >= 1)
    }

    @Test
    fun homeAlertMarksTheNoticeReadAndOpensItOnTheAlertsTab() {
        val main = Robolectric.buildActivity(MainActivity::class.java, signIn()).setup().get()
        // No tab is selected, so the notice is looked for on the screen MainActivity starts on.
        await { testsupport.texts(screen(main)).contains(title) }
        assertTrue(testsupport.texts(screen(main)).toString(), testsupport.texts(screen(main)).contains(title))
        clickText(screen(main), title)
        await { host(main).navController.currentDestination!!.id == R.id.NoticeDetail }
        assertEquals(R.id.NoticeDetail, host(main).navController.currentDestination!!.id)
        await { TestApp.backend.record("noticeReads", "u1:$id") != null }
        assertNotNull(TestApp.backend.record("noticeReads", "u1:$id"))
    }

    /** AL2: your activity lists the update of mara's Stream feed; a tap opens its course. */
    @Test
    fun yourActivityListsTheStreamUpdateAndOpensItsCourse() {
        // The course and the feed activity share the assignment id, a followed by the test id, and
        // the feed is u1's self feed in org1, so tapping the update finds the course.
        TestApp.backend.seed("""{"assignedCourses": [{"assignedCourseId": "a$id", "publishedCourseId": "pc1", "authoredCourseId": "ac1",
            "version": 1, "assigneeId": "u1", "supervisorIds": [], "assignedBy": "u1", "organizationId": "org1", "teamId": "t1",
            "title": "Course $id", "coverColor": "#6A1B9A", "createdAt": 1700000000000, "updatedAt": 1700000000000, "steps": []}],
            "streamActivities": [{"id": "sa$id", "feed": "notifications_self:org1-u1", "group": "g$id", "verb": "course:assigned",
            "time": "2026-12-14T10:00:00.000000", "actor": {"name": "Mara Quinn"}, "object": {"id": "a$id", "data": {"name": "Course $id"}},
            "dalnotix": {"extra": {"assignedCourseId": "a$id"}}}]}""")
        val main = alertsTab()
        // NotificationType.SELF opens the list of the user's own activity.
        host(main).navController.navigate(UpdatesFragmentDirections.actionUpdatesFragmentToUpdateActivityFragment(NotificationType.SELF))
        assertTrue(texts(main).toString(), shows(main, "You were assigned Course $id"))
        click(main, "You were assigned Course $id")
        await { shadowOf(main).peekNextStartedActivity() != null }
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, opened.component!!.className)
        // getParcelableExtra without a class argument is deprecated on newer APIs.
        @Suppress("DEPRECATION")
        assertEquals("a$id", opened.getParcelableExtra<CourseAssignment>(CourseDetailActivity.SELECTED_ASSIGNED_COURSE)!!.assignedCourseId)
    }

    /** AL2: a sign-off of a course whose name holds a percent sign is listed with the name as given. */
    @Test
    fun yourActivityListsASignOffOfACourseNamedWithAPercentSign() {
        // The same features as before, plus enableRemoteTrainerSignoff.
        seedOrgFeatures("enableNoticesOnWebPhase1", "enableTraining", "enableTrainingMobileBeta", "enableNotifications", "enableRemoteTrainerSignoff")
        TestApp.backend.seed("""{"streamActivities": [{"id": "sa$id", "feed": "notifications_self:org1-u1", "group": "g$id",
            "verb": "course:remote-sign-off-completed", "time": "2026-12-14T10:00:00.000000", "actor": {"name": "Mara Quinn"},
            "object": {"id": "a$id", "data": {"name": "Food 100% Safe $id"}}, "dalnotix": {"extra": {"assignedCourseId": "a$id"}}}]}""")
        val main = alertsTab()
        host(main).navController.navigate(UpdatesFragmentDirections.actionUpdatesFragmentToUpdateActivityFragment(NotificationType.SELF))
        // The name must appear as given, for example Food 100% Safe followed by the id, with the
        // percent sign intact.
        assertTrue(texts(main).toString(), shows(main, "Your course Food 100% Safe $id was signed off"))
    }

    /** HO1: the alerts tab keeps the bottom bar; offline it carries the no-internet banner, back online the banner goes. */
    @Test
    fun theAlertsTabShowsTheOfflineBannerWhileOffline() {
        val main = alertsTab()
        val banner = main.findViewById<View>(R.id.no_internet_banner)!!
        // One pair check: the bar is visible and the banner is gone while online.
        assertEquals(View.VISIBLE to View.GONE, main.findViewById<View>(R.id.navigation)!!.visibility to banner.visibility)
        // The app comes back to the front with the device offline, then online.
        val connectivity = online()
        // An empty capabilities object takes internet off the active network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        shell.pause().stop().start().resume()
        await { banner.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, banner.visibility)
        // online() restores connectivity before the second cycle, after which the banner must go.
        online()
        shell.pause().stop().start().resume()
        await { banner.visibility == View.GONE }
        assertEquals(View.GONE, banner.visibility)
    }
}
