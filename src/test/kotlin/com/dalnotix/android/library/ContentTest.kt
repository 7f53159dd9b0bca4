package com.dalnotix.android.library

import android.view.ViewGroup
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.WebReaderActivity
import com.dalnotix.android.content.ContentBundle
import com.dalnotix.android.utils.HtmlUtils
import graph.GraphDatabase
import graph.GraphListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import testsupport.await
import testsupport.signedIn

/** Content jobs on title bh1 of stubs/seed.json, whose bundle b1 the stand-in serves as a TOC part and a chapter part. */
@RunWith(RobolectricTestRunner::class)
class ContentTest {
    private val app = ApplicationProvider.getApplicationContext<DalnotixApplication>()

    /** Signs mara in as the login ends and syncs the library as LibraryManager.start does on resume. */
    private fun syncedLibrary(): LibraryManager {
        signedIn { site = com.dalnotix.axis.Site().also { it.s9id = "site1"; it.organizationId = "org1" } }
        val manager = AppServices.getInstance().libraryManager
        manager.start(app, Library.SortField2.LAST_OPENED)
        await { manager.library.getBundle("bh1") != null }
        return manager
    }

    /** Starts the download service with the intent that LibraryManager builds, and waits until the title is stored. */
    private fun downloaded(manager: LibraryManager) {
        ShadowStatFs.registerStats(app.cacheDir, 100000, 100000, 100000) // a device with room
        manager.startBundleDownload(app, "bh1", false)
        val intent = generateSequence { shadowOf(app).nextStartedService }.last()
        Robolectric.buildService(ContentDownloadService::class.java, intent).create().startCommand(0, 1)
        await { manager.createDownload("bh1", "ch1")?.state == 1000 && manager.createDownload("bh1", null)?.state == 1000 }
    }

    /** LR24 */
    @Test
    fun downloadingATitleStoresItsTocAndChapterSoTheBundleOpens() {
        val manager = syncedLibrary()
        downloaded(manager)
        assertEquals(1000, manager.createDownload("bh1", null)!!.state)
        val listener = object : ContentBundle.ContentBundleListener {}
        val bundle = manager.acquireContentBundle("bh1", listener)
        val outline = bundle.loadOutline("outlines/ch1.s9ml")
        assertEquals("Hand washing", outline.exhibits[0].title)
        // The outline names the exhibit by its id, as the contents open it.
        val page = java.io.File(java.net.URI(HtmlUtils.getExhibitUriString(bundle.fileIn("ch1"), outline.exhibits[0].exhibitId)))
        assertTrue(page.readText().contains("Wash hands for twenty seconds."))
        manager.releaseBundle(bundle, listener)
    }

    /** Removing a downloaded chapter that holds the title's last read location clears that location. */
    @Test
    fun removingTheChapterOfTheLastReadLocationClearsIt() {
        val manager = syncedLibrary()
        downloaded(manager)
        // The store writes on its own thread; an empty transaction waits for the writes before it.
        val written = { manager.library.store.execute(object : GraphListener() { override fun run(db: GraphDatabase, editor: GraphDatabase.Editor) {} }) }
        manager.library.setLastReadLocation("bh1", ReadLocation().apply { exhibitId = "ex1" })
        written()
        assertEquals("ex1", manager.library.getLastReadLocation("bh1")?.exhibitId)
        manager.deleteChapterContent("bh1", "ch1")
        written()
        assertNull(manager.library.getLastReadLocation("bh1"))
    }

    /** A title's array of collection ids, written with the other fields, is stored as the ids themselves. */
    @Test
    fun anArrayFieldOfStringsIsStoredAsItsValues() {
        val store = GraphDatabase(java.io.File(app.filesDir, "g.db")).apply { open() }
        var node: graph.GraphNode? = null
        store.execute(object : GraphListener() { override fun run(db: GraphDatabase, editor: GraphDatabase.Editor) {
            node = editor.newObject().apply { writeObject(editor, com.dalnotix.s9object.Title().apply { collectionIds = arrayOf("c1", "c2") }, null) }
        } })
        assertEquals(listOf("c1", "c2"), node!!.toMap()["collectionIds"])
    }

    /** LR9: the reader opens with the intent the app builds for an exhibit, and shows the stored chapter page. */
    @Test
    fun theReaderOpensTheDownloadedChapterPage() {
        val manager = syncedLibrary()
        downloaded(manager)
        val intent = app.getNavigationIntent(app, "ex1", null, "bh1")
        val reader = Robolectric.buildActivity(WebReaderActivity::class.java, intent).setup().get()
        val web = generateSequence(listOf(reader.window.decorView)) { level -> level.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map(v::getChildAt) else emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance<WebView>().first()
        await { shadowOf(web).lastLoadedUrl != null }
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.endsWith("/bundles/bh1/ch1/ex1/ex1.html"))
    }
}
