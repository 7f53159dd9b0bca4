package com.dalnotix.android.home

import android.content.Context
import android.content.Intent
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.MainActivity
import com.dalnotix.android.MyLibrarySearchResultActivity
import com.dalnotix.android.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.TestApp
import testsupport.await
import testsupport.clickText
import testsupport.signIn
import testsupport.texts
import testsupport.online

/** The home tab after sign-in as mara (HO2, HO5, HO8, HO9, AL5), with the org's featured content switched on. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app get() = ApplicationProvider.getApplicationContext<Context>()
    private val title = "Fire drill ${System.nanoTime()}"
    private fun features(extra: String) =
        """{"orgFeatures": [{"s9id": "org1", "enabledFeatures": ["teams", "fieldReporting", "notices"$extra]}]}"""

    @Before
    fun onlineWithFeaturedContent() {
        online()
        TestApp.backend.seed(features(""", "enableMobileFeaturedContent", "enableFeaturedContent""""))
        // A notice of its own, unread, so that no other test's reading changes what this one sees.
        TestApp.backend.seed("""{"notices": [{"noticeId": "${title.replace(" ", "")}", "organizationId": "org1", "type": "message", "title": "$title",
            "message": "Meet at the car park.", "priority": "high", "state": "active", "startAt": ${System.currentTimeMillis() - 60_000},
            "createdAt": 1700000000000, "updatedAt": 1700000000000}]}""")
    }

    @After
    fun seedFeatures() = TestApp.backend.seed(features(""))

    private fun main(intent: Intent = signIn()) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    private fun host(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
    private fun nav(main: MainActivity): NavController = host(main).navController
    /** The view of the screen on top (a leaving screen may still be in the tree). */
    private fun screen(main: MainActivity) = host(main).childFragmentManager.primaryNavigationFragment!!.requireView()
    private fun shows(main: MainActivity, text: String): Boolean {
        await { texts(screen(main)).contains(text) }
        return texts(screen(main)).contains(text)
    }

    @Test
    fun featuredNoticeOpensFromHomeAndIsMarkedRead() {
        val main = main()
        assertTrue(texts(screen(main)).toString(), shows(main, title))
        assertTrue(texts(screen(main)).any { it.endsWith(", Mara") })
        clickText(screen(main), title)
        assertTrue(texts(screen(main)).toString(), shows(main, main.getString(R.string.mark_as_read)))
        assertEquals(R.id.featured_content_fragment, nav(main).currentDestination!!.id)
        clickText(screen(main), main.getString(R.string.mark_as_read))
        assertTrue(texts(screen(main)).toString(), shows(main, main.getString(R.string.marked_as_read)))
    }

    @Test
    fun searchBarOpensLibrarySearch() {
        val main = main()
        assertTrue(shows(main, main.getString(R.string.home_search_hint)))
        clickText(screen(main), main.getString(R.string.home_search_hint))
        assertEquals(MyLibrarySearchResultActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun allFeaturedContentListsTheNoticeAndOpensIt() {
        val main = main()
        nav(main).navigate(R.id.action_home_tab_to_featured_content_list_fragment)
        await { host(main).childFragmentManager.primaryNavigationFragment is FeaturedContentListFragment }
        assertTrue(texts(screen(main)).toString(), shows(main, main.getString(R.string.featured_content)))
        assertTrue(shows(main, title))
        clickText(screen(main), title)
        assertTrue(shows(main, main.getString(R.string.mark_as_read)))
        assertEquals(R.id.featured_content_fragment, nav(main).currentDestination!!.id)
    }

    @Test
    fun pushedNoticeOpensItsDetail() {
        val main = main(signIn().setAction("com.dalnotix.android.axis.PUSH_NOTICE_DETAIL").putExtra("objectId", "n1"))
        assertTrue(texts(screen(main)).toString(), shows(main, "The walk-in freezer is serviced on Monday."))
        assertEquals(R.id.featured_content_fragment, nav(main).currentDestination!!.id)
    }
}
