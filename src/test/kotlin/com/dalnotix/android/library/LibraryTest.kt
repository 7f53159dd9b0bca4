/*
 * Drives the library features through Robolectric against the seeded backend stub: search and its
 * download prompt, the sync into the local library, sorting and the favourites filter, and
 * retrying a thumbnail load. Each test signs in first. The sync-based tests then start
 * LibraryManager and poll with await until the local library holds the seeded bundles, because the
 * sync finishes away from the test thread. Views are found by walking the window's view tree with
 * find, and shown narrows that to visible TextViews with exact text. The search test downloads bh1
 * partway through, so page hits can only appear after that download.
 */
package com.dalnotix.android.library

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.databinding.LibrarySettingsBinding
import app.databinding.LibrarySortViewBinding
import app.library.LibraryOptionsListener
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.MyLibrarySearchResultActivity
import com.dalnotix.android.utils.BitmapLoader
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import testsupport.TestApp
import testsupport.await
import testsupport.signedIn

/** The library jobs, signed in as mara, on the titles of stubs/seed.json. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    /**
     * Depth-first, pre-order walk: returns the first view in child order that passes test, or null
     * when nothing in the subtree does.
     */
    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    /**
     * A TextView that exists but is hidden or off-screen does not count, so a title held by the
     * adapter but not on screen gives null.
     */
    private fun shown(activity: Activity, text: String): View? =
        find(activity.window.decorView) { it is TextView && it.isShown && it.text.toString() == text }

    @Test
    fun librarySearchFindsATitleAndIgnoresAnEmptyQuery() {
        signedIn()
        // the organisation's features as the sign-in stores them
        ApplicationProvider.getApplicationContext<DalnotixApplication>().getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", 0).edit()
            .putString("com.dalnotix.android.axis.ORG_FEATURES_KEY", """{"s9id": "org1", "enabledFeatures": []}""").commit()
        val search = Robolectric.buildActivity(MyLibrarySearchResultActivity::class.java).setup().get()
        val field = find(search.window.decorView) { it is SearchView } as SearchView
        // A whitespace-only query is submitted; once the looper idles, no title row may show, so
        // the blank query produced no results.
        field.setQuery("   ", true)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shown(search, "Food Safety Basics"))
        field.setQuery("Food", true)
        await { shown(search, "Food Safety Basics") != null }
        val list = find(search.window.decorView) { it is RecyclerView } as RecyclerView
        // the rows that are hits: 0 a title, 1 a page, -1 one of a type the app doesn't know
        val hits = { (0 until list.adapter!!.itemCount).map(list.adapter!!::getItemViewType).filter { it in -1..1 } }
        // Waits for the exhibit total as well as the hits, so the list is not checked before that
        // part of the search has reported.
        await { hits().isNotEmpty() && search.getExhibitTotalCount() != null }
        // "Food" matches only the title's name, so exactly one hit of type 0.
        assertEquals(listOf(0), hits())
        // LR7: a tap on the result opens it; the title isn't downloaded, so the download prompt comes.
        generateSequence(shown(search, "Food Safety Basics")) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
        // Idling lets the click's posted work add the download prompt fragment before it is looked
        // up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(search.supportFragmentManager.findFragmentByTag("download_required"))
        // LR7: words inside a page of the downloaded title are one page hit, and a tap opens the reader there with them marked.
        val app = ApplicationProvider.getApplicationContext<DalnotixApplication>()
        val manager = AppServices.getInstance().libraryManager
        manager.start(app, Library.SortField2.LAST_OPENED)
        await { manager.library.getBundle("bh1") != null }
        ShadowStatFs.registerStats(app.cacheDir, 100000, 100000, 100000)
        manager.startBundleDownload(app, "bh1", false)
        // The generated sequence ends when nextStartedService returns null, and last() takes the
        // most recent intent; with no started service, last() would throw.
        Robolectric.buildService(ContentDownloadService::class.java, generateSequence { shadowOf(app).nextStartedService }.last()).create().startCommand(0, 1)
        // Waits for the same chapter download state that the content tests wait for before they
        // read pages.
        await { manager.createDownload("bh1", "ch1")?.state == 1000 }
        field.setQuery("twenty seconds", true)
        // Loops until a page hit (type 1) appears. The next line then requires it to be the only
        // hit.
        await { 1 in hits() }
        assertEquals(listOf(1), hits())
        val position = (0 until list.adapter!!.itemCount).first { list.adapter!!.getItemViewType(it) == 1 }
        // findViewHolderForAdapterPosition returns a holder only for a laid-out row, so the !!
        // fails if the page hit is off-screen.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val opened = shadowOf(search).nextStartedActivity
        // Both checks are put in one list so a single assertion reports the exhibit id and whether
        // the highlight term carries the query.
        assertEquals(listOf("ex1", true), listOf(opened.getStringExtra("exhibitId"), opened.getStringExtra("highlightingTerm")?.contains("twenty")))
        field.setQuery("zebra", true)
        // A word found in no title or page leads to the empty-results text.
        await { shown(search, "No results found") != null }
        assertNotNull(shown(search, "No results found"))
    }

    /** Signs in and runs the library sync as the app starts it (LibraryManager.start on resume). */
    private fun syncedLibrary(): LibraryViewModel {
        signedIn()
        val app = ApplicationProvider.getApplicationContext<DalnotixApplication>()
        val manager = AppServices.getInstance().libraryManager
        manager.start(app, Library.SortField2.LAST_OPENED)
        val vm = LibraryViewModel(app)
        // refreshTitles runs on every poll so titles the sync saves after the view model was built
        // are read in; null cell titles are dropped before counting to two.
        await { vm.refreshTitles(); titles(vm).filterNotNull().size == 2 }
        assertEquals(2, titles(vm).filterNotNull().size)
        return vm
    }

    /**
     * Reads the cell titles in display order, so the list reflects both sorting and filtering.
     */
    private fun titles(vm: LibraryViewModel) = (0 until vm.titleCount).map { vm.getCellCache(it, null).title }

    @Test
    fun librarySyncBringsTheServerTitlesIntoTheLocalLibrary() {
        val vm = syncedLibrary()
        assertEquals(setOf("Food Safety Basics", "Opening Checklist"), titles(vm).toSet())
    }

    /** A title whose assets are already on the device syncs in, also when its bundle holds a chapter without an id. */
    @Test
    fun aChapterWithoutAnIdDoesNotStopTheSyncOfADownloadedTitle() {
        signedIn()
        // Chapter ch2 has no chapterId, the case this test covers.
        TestApp.backend.seed("""{"bundles": [{"s9id": "b2", "bundleHistoryId": "bh2", "title": "Opening Checklist", "revision": 1, "updateEnabled": true,
            "parts": {"units": [{"s9id": "un2", "title": "Doors", "chapters": [{"s9id": "ch2", "bundlePartId": "p2", "title": "Locks"}]}]}}]}""")
        // Creating bh2's assets directory before the sync is what the hasSomePartsDownloadedById
        // check below relies on.
        File(AppServices.getInstance().apiSession.contentDir, "bh2/assets").mkdirs()
        val manager = AppServices.getInstance().libraryManager
        manager.start(ApplicationProvider.getApplicationContext(), Library.SortField2.LAST_OPENED)
        await { manager.library.getBundle("bh2") != null }
        assertTrue(manager.library.hasSomePartsDownloadedById("bh2"))
    }

    @Test
    fun theSortMenuAndTheFavouritesSwitchOrderAndFilterTheList() {
        val vm = syncedLibrary()
        val inflater = LayoutInflater.from(ApplicationProvider.getApplicationContext())
        val sort = LibrarySortViewBinding.inflate(inflater, null, false)
        sort.setModel(vm)
        sort.executePendingBindings()
        // After the first sort option is chosen, the two seeded titles come out in this order.
        sort.sortOptionOne.performClick()
        assertEquals(listOf("Food Safety Basics", "Opening Checklist"), titles(vm))
        var sortAsked = false
        val header = LibrarySettingsBinding.inflate(inflater, null, false)
        header.setSettings(object : LibraryOptionsListener {
            override fun onSortSelected(view: View, downloadedOnlyMode: Boolean) { sortAsked = true }
            override fun onDownloadSelected(view: View, downloadedOnlyMode: Boolean) {}
            override fun onLanguageSelected(view: View, downloadedOnlyMode: Boolean) {}
        })
        header.setLibrary(vm)
        header.executePendingBindings()
        // The header's play button is bound to onSortSelected, which sets sortAsked.
        header.configOptions.playButton.performClick()
        assertTrue(sortAsked)
        // With only bh2 marked favourite, the previous icon narrows the list from two titles to
        // its one.
        vm.setFavorite("bh2", true, 1)
        header.configOptions.previousIcon.performClick()
        assertEquals(listOf("Opening Checklist"), titles(vm))
    }

    /** A thumbnail that fails to load can be asked for again from the failure callback, and fails again. */
    @Test
    fun aThumbnailLoadCanBeRetriedFromItsFailureCallback() {
        signedIn()
        val app = ApplicationProvider.getApplicationContext<DalnotixApplication>()
        val loader = AppServices.getInstance().settingsStore
        var failures = 0
        val callback = object : BitmapLoader.BitmapCallback {
            override fun onBitmap(bitmap: android.graphics.Bitmap) {}
            // The pre-increment makes failures 1 on the first call, which asks again with this
            // same callback; the second failure makes it 2 and asks no more, so the count stops at
            // 2.
            override fun onFailure() {
                if (++failures == 1) loader.loadRoundedPreview("no-such-image", 40, 40, app.resources.displayMetrics, this)
            }
        }
        loader.loadRoundedPreview("no-such-image", 40, 40, app.resources.displayMetrics, callback)
        await { failures == 2 }
        assertEquals(2, failures)
    }
}
