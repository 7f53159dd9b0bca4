package com.dalnotix.android.home

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import app.firebase.FirebaseManager
import com.dalnotix.android.MainActivity
import com.dalnotix.android.MyLibrarySearchResultActivity
import com.dalnotix.android.R
import com.dalnotix.android.TocActivity
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.forms.WorkFlowsDataHelper
import com.dalnotix.android.forms.WorkFlowsLiveData
import com.dalnotix.android.home.firestoreDatabase.HomeCourse
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.Timestamp
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.records
import testsupport.TestApp
import testsupport.await
import testsupport.clickText
import testsupport.close
import testsupport.online
import testsupport.seedOrgFeatures
import testsupport.semanticsNodes
import testsupport.settle
import testsupport.signIn
import testsupport.texts

/** The home tab after sign-in as mara (HO1, HO2, HO4–HO9, AL5), with the org's featured content switched on. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app get() = ApplicationProvider.getApplicationContext<Context>()
    private val title = "Fire drill ${System.nanoTime()}"

    @Before
    fun onlineWithFeaturedContent() {
        online()
        seedOrgFeatures("enableMobileFeaturedContent", "enableFeaturedContent")
        // A notice of its own, unread, so that no other test's reading changes what this one sees.
        TestApp.backend.seed("""{"notices": [{"noticeId": "${title.replace(" ", "")}", "organizationId": "org1", "type": "message", "title": "$title",
            "message": "Meet at the car park.", "priority": "high", "state": "active", "startAt": ${System.currentTimeMillis() - 60_000},
            "createdAt": 1700000000000, "updatedAt": 1700000000000}]}""")
    }

    private val shells = mutableListOf<org.robolectric.android.controller.ActivityController<MainActivity>>()

    /** The test's screens go, and their last frames run, so that nothing of theirs keeps the main thread busy in the next test. */
    @After
    fun closeAndSeedFeatures() {
        close(shells)
        seedOrgFeatures()
    }

    private fun main(intent: Intent = signIn()) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { shells += it }.get()
    private fun host(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
    private fun nav(main: MainActivity): NavController = host(main).navController
    /** The view of the screen on top (a leaving screen may still be in the tree). */
    private fun screen(main: MainActivity) = host(main).childFragmentManager.primaryNavigationFragment!!.requireView()
    private fun shows(main: MainActivity, text: String): Boolean {
        await { texts(screen(main)).contains(text) }
        return texts(screen(main)).contains(text)
    }
    private fun home(main: MainActivity) = host(main).childFragmentManager.primaryNavigationFragment as HomeFragment
    /** Waits up to 30 s for [text] further down home's list, which composes only the rows in view: scrolls on while it waits. */
    private fun scrollsTo(main: MainActivity, text: String): Boolean {
        repeat(150) {
            if (texts(screen(main)).contains(text)) return true
            semanticsNodes(screen(main)).firstOrNull { SemanticsActions.ScrollBy in it.config }
                ?.let { it.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 150f) }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(200)
        }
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

    /** AL5: a pushed notice opens its detail; one that the backend no longer has shows the error view, and the app stays up. */
    @Test
    fun pushedNoticeOpensItsDetail() {
        val push = signIn().setAction("com.dalnotix.android.axis.PUSH_NOTICE_DETAIL")
        val main = main(Intent(push).putExtra("objectId", "n1"))
        assertTrue(texts(screen(main)).toString(), shows(main, "The walk-in freezer is serviced on Monday."))
        assertEquals(R.id.featured_content_fragment, nav(main).currentDestination!!.id)
        val gone = main(Intent(push).putExtra("objectId", "gone"))
        assertTrue(texts(screen(gone)).toString(), shows(gone, gone.getString(R.string.api_error_warning_message_title)))
        assertEquals(R.id.featured_content_fragment, nav(gone).currentDestination!!.id)
        assertFalse(gone.isFinishing)
    }

    /** HO1: the shell shows only the tabs of the org's features: no training or alerts tab while those are off. */
    @Test
    fun tabsOfFeaturesThatAreOffStayHidden() {
        val main = main()
        assertTrue(shows(main, title))
        val menu = main.findViewById<BottomNavigationView>(R.id.navigation)!!.menu
        assertEquals(listOf(true, true, false, false, true),
            listOf(R.id.home_tab, R.id.library_tab, R.id.training_tab, R.id.alerts_tab, R.id.profile_tab).map { menu.findItem(it).isVisible })
    }

    /** HO4: jump back in lists the course last viewed (Firestore) before the active ones; a tap opens the course. */
    @Test
    fun jumpBackInListsLastViewedAndActiveCoursesAndOpensOne() {
        seedOrgFeatures("enableTraining", "enableTrainingMobileBeta")
        val id = "jb${System.nanoTime()}"
        TestApp.backend.seed("""{"assignedCourses": [{"assignedCourseId": "a$id", "publishedCourseId": "pc1", "authoredCourseId": "ac1",
            "version": 1, "assigneeId": "u1", "supervisorIds": [], "assignedBy": "u1", "organizationId": "org1", "teamId": "t1",
            "title": "Active $id", "coverColor": "#6A1B9A", "createdAt": ${System.currentTimeMillis()}, "updatedAt": 1700000000000,
            "steps": [{"assignedCourseId": "a$id", "assignedCourseStepId": "a${id}s1", "title": "One", "type": "activity", "createdAt": 1, "updatedAt": 1}]}]}""")
        val intent = signIn()
        // As CourseDetailActivity leaves a started course: a document in the user's jump-back-in collection.
        FirebaseManager.getOrCreate(app).jumpBackInCollection!!.document("v$id")
            .set(HomeCourse("v$id", 1, "#1565C0", Timestamp.now(), "Viewed $id", 2))
        val main = main(intent)
        assertTrue(texts(screen(main)).toString(), shows(main, "Viewed $id"))
        // The list composes a row as it lays out, which Compose does when a frame is drawn; settle lays it out.
        settle { texts(screen(main)).contains("Active $id") }
        assertEquals(listOf("Viewed $id", "Active $id"), texts(screen(main)).filter { it.endsWith(id) })
        clickText(screen(main), "Viewed $id")
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(CourseDetailActivity::class.java.name, started.intent.component!!.className)
        assertEquals("v$id" to 2020, started.intent.getStringExtra("SELECTED_COURSE_ID") to started.requestCode)
    }

    /** HO4: a course whose cover color is not one gets the default course color, not a resource id. */
    @Test
    fun aCourseWithAnUnknownCoverColorGetsTheDefaultColor() {
        assertEquals(app.getColor(R.color.default_course), "teal-ish".toColorIntOrDefaultCourseColor())
    }

    /** An empty home list with only its message (its image is optional) binds, with no image. */
    @Test
    fun anEmptyHomeListWithoutAnImageBinds() {
        val view = EmptyHomeListView(app)
        EmptyHomeListViewModel_().emptyMessage("Nothing yet").bind(view)
        assertNull(view.findViewById<ImageView>(R.id.empty_home_list_icon)!!.drawable)
    }

    /** HO4: home's course list follows every change of the org's features, not only the first five. */
    @Test
    fun homeCoursesFollowEveryFeatureChange() {
        val main = main()
        val learning = ViewModelProvider(main)[LearningViewModel::class.java]
        var lists = 0
        main.lifecycleScope.launch { learning.myHomeScreenCourses.collect { lists++ } }
        val features = app.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", 0)
        repeat(6) { i ->
            val seen = lists
            features.edit().putString("com.dalnotix.android.axis.ORG_FEATURES_KEY", """{"s9id": "org1", "enabledFeatures": ["enableDueDate$i"]}""").commit()
            await { lists > seen }
            assertTrue("change ${i + 1} brought no new list", lists > seen)
        }
    }

    private fun favourites() = TestApp.backend.records("csos") { it["userId"].asString == "u1" && it["csoType"].asString == "favoriteTitles" }
        .any { it["active"].asBoolean && it["data"]?.asJsonObject?.get("favorites")?.asJsonArray?.any { f -> f.asString == "bh1" } == true }

    /** HO6: reading now lists the title last read on any device (CSO lastRead); it opens in the TOC, its heart pushes the favourite. */
    @Test
    fun readingNowOpensTheLastReadTitleAndItsHeartTogglesTheFavourite() {
        TestApp.backend.seed("""{"csos": [{"s9id": "lastRead-u1", "userId": "u1", "rootId": "site1", "csoType": "lastRead", "env": "global",
            "objectId": "__empty_id__", "subObjectId": "__empty_id__", "active": true, "data": {"bh1": 1700000000.5}, "createdAt": 1000, "updatedAt": ${System.currentTimeMillis()}}]}""")
        val main = main()
        assertTrue(texts(screen(main)).toString() + home(main).homeViewModel.libraryManager.library.getAllTitleIds(false), scrollsTo(main, "Food Safety Basics"))
        clickText(screen(main), "Food Safety Basics")
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(TocActivity::class.java.name, started.intent.component!!.className)
        assertEquals("bh1" to 11113, started.intent.getStringExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY") to started.requestCode)
        val before = favourites()
        val click = { n: SemanticsNode -> n.config.getOrNull(SemanticsActions.OnClick) }
        val row = generateSequence(semanticsNodes(screen(main)).first { n ->
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Food Safety Basics" } }) { it.parent }.first { click(it) != null }
        fun under(n: SemanticsNode): List<SemanticsNode> = n.children.flatMap { listOf(it) + under(it) }
        click(under(row).first { click(it) != null })!!.action!!.invoke()
        await { favourites() != before }
        assertEquals(!before, favourites())
    }

    /** HO7: with workflows on, home lists the team's form, and New opens the workflows screen for a new workflow. */
    @Test
    fun workflowsSectionListsTheTeamsFormAndNewOpensANewWorkflow() {
        val workflows = FirebaseManager.getOrCreate(app).workflowsCollection.document("harbour")
        workflows.set(mapOf("apiKey" to "fk-mara", "enableWorkflows" to true, "teams" to listOf("ft1-morning")))
        // The app's process-wide workflow holder belongs to this test's app, as WorkFlowsTest makes it; the next app makes its own.
        WorkFlowsLiveData.sInstance = WorkFlowsLiveData(WorkFlowsDataHelper(app))
        try {
            val main = main()
            assertTrue(texts(screen(main)).toString(), scrollsTo(main, "Temperature log"))
            assertTrue(scrollsTo(main, main.getString(R.string.new_instance)))
            clickText(screen(main), main.getString(R.string.new_instance))
            await { nav(main).currentDestination!!.id == R.id.workflows_fragment }
            assertEquals(R.id.workflows_fragment, nav(main).currentDestination!!.id)
            assertTrue(nav(main).currentBackStackEntry!!.arguments!!.getBoolean("isNewWorkflow"))
        } finally {
            workflows.delete()
            WorkFlowsLiveData::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        }
    }
}
