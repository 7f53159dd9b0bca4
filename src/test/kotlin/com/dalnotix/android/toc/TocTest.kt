package com.dalnotix.android.toc

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import api.service.LiveViewApi
import app.liveview.GlossaryViewModel
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LiveInkdocWebViewClient
import com.dalnotix.android.TocActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.content.SearchIndex
import com.dalnotix.android.library.ContentDownloadService
import com.dalnotix.android.library.Library
import com.dalnotix.api.ApiContext
import com.dalnotix.api.Response
import com.dalnotix.axis.Site
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Proxy
import java.util.Locale
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import retrofit2.HttpException
import stubs.backend.holdBack
import testsupport.TestApp
import testsupport.await
import testsupport.signedIn

/** The book contents (TocActivity + TocFragment), opened with the intent the library builds, signed in as mara. */
@RunWith(RobolectricTestRunner::class)
class TocTest {
    private val app get() = ApplicationProvider.getApplicationContext<DalnotixApplication>()

    /**
     * Signs mara in to harbour as the login ends (a token the backend knows as the new ApiContext, the organisation's
     * features stored), on a connected device, and runs the library sync as the app starts it, so bh1 is in the library.
     */
    private fun signInWithLibrary(features: String) {
        val prefs = app.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", 0)
        prefs.edit().putString("com.dalnotix.android.axis.ORG_FEATURES_KEY", """{"s9id": "org1", "enabledFeatures": [$features]}""").commit()
        OrgFeaturesLiveData.sInstance = OrgFeaturesLiveData(prefs)
        signedIn { site = Site().apply { s9id = "site1"; slug = "harbour"; organizationId = "org1" } }
        AppServices.getInstance().libraryManager.start(app, Library.SortField2.LAST_OPENED)
        await { AppServices.getInstance().library.getTitleObject("bh1") != null }
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> all(view.semanticsOwner.rootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun labels(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun texts(activity: Activity) = nodes(activity.window.decorView).flatMap { labels(it) }

    private fun click(activity: Activity, label: String) {
        nodes(activity.window.decorView).first { label in labels(it) && SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** LibraryFragment.openToc's intent. */
    private fun openToc(bundleHistoryId: String): TocActivity = Robolectric.buildActivity(TocActivity::class.java,
        Intent(app, TocActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId)
            .putExtra("com.dalnotix.android.SELECT_OFFLINE_TOGGLE", false)).setup().get()

    private fun destination(toc: TocActivity) =
        (toc.supportFragmentManager.findFragmentById(R.id.toc_fragment_container) as NavHostFragment).navController.currentDestination?.id

    /**
     * LR8: opened from the library without live view, the contents are the reader-view TOC, whose Download fetches the
     * title. The stand-in holds back the search index's answer until the rest is stored, so the index finishes last (its
     * finish reaches no contents page): the page lists the chapters all the same.
     */
    @Test
    fun readerViewContentsDownloadTheTitle() {
        signInWithLibrary("\"teams\"")
        val toc = openToc("bh1")
        await { "Download" in texts(toc) }
        assertFalse("Hygiene" in texts(toc))
        ShadowStatFs.registerStats(app.cacheDir, 100000, 100000, 100000) // a device with room
        val release = TestApp.backend.holdBack("/searchindex")
        try {
            click(toc, "Download")
            val download = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == ContentDownloadService::class.java.name }
            assertEquals("com.dalnotix.action.DOWNLOAD_BUNDLE", download.action)
            assertEquals("bh1", download.getStringExtra("com.dalnotix.BUNDLE_HISTORY_ID"))
            Robolectric.buildService(ContentDownloadService::class.java, download).create().startCommand(0, 1)
            val manager = AppServices.getInstance().libraryManager
            val indexState = { manager.library.getDownloadState(manager.library.getIndexAsset("bh1")) }
            await { manager.createDownload("bh1", "ch1")?.state == 1000 && manager.createDownload("bh1", null)?.state == 1000 }
            assertTrue(indexState() != 1000)
            release()
            await { indexState() == 1000 && !manager.hasQueuedDownloads("bh1") }
        } finally {
            release()
        }
        await { "Hygiene" in texts(toc) }
        assertTrue("Hygiene" in texts(toc))
    }

    /**
     * LR19 and LR18: live view lists the live TOC; an exhibit opens in place, with the notebook and search in its bar.
     * A note picked in the notebook brings the TOC back on its exhibit; search opens the live search page.
     */
    @Test
    fun liveViewNotebookReopensTheNotesExhibitAndSearchOpens() {
        TestApp.backend.seed("""{"liveTocs": [{"s9id": "lt1", "bundleHistoryId": "bh1", "metadata": {"title": "Food Safety Basics", "shortname": "foodsafety"},
              "spine": {"units": [{"s9id": "un1", "title": "Basics", "chapters": [{"s9id": "ch1", "title": "Hygiene", "exhibits": [{"s9id": "ex1", "title": "Hand washing"}]}]}]}}],
            "notations": [{"s9id": "n1", "userId": "u1", "producerId": "u1", "bundleHistoryId": "bh1", "exhibitId": "ex1", "active": true,
              "lastModified": 1700000000000, "createdAt": 1700000000000, "text": "twenty seconds", "contents": "Use soap",
              "chapterInfo": {"title": "Hygiene"}, "exhibitInfo": {"title": "Hand washing"}}]}""")
        signInWithLibrary("\"enableEnhancedExperienceForAllInkdocs\"")
        val toc = openToc("bh1")
        await { "Hand washing" in texts(toc) }
        click(toc, "Hand washing")
        await { "notebook" in texts(toc) }
        click(toc, "notebook")
        await { "Use soap" in texts(toc) }
        assertEquals(R.id.live_notebook_fragment, destination(toc))
        click(toc, "Use soap")
        await { destination(toc) == R.id.toc_fragment && "notebook" in texts(toc) }
        assertTrue("notebook" in texts(toc))
        click(toc, "Search")
        await { destination(toc) == R.id.live_search_fragment }
        assertEquals(R.id.live_search_fragment, destination(toc))
    }

    /** A resource that the live page loads, such as its stylesheet, opens no AR viewer. */
    @Test
    fun aResourceLoadOpensNoArViewer() {
        val opened = mutableListOf<String>()
        LiveInkdocWebViewClient({ opened += it }, {}, {}, { _, _, _ -> }).onLoadResource(null, "https://cdn.example/bh1/p7/style.css")
        assertTrue(opened.isEmpty())
    }

    /** The live glossary loads terms that come in no order, every third without its term: the named ones sorted, the rest after them. */
    @Test
    fun theLiveGlossarySortsTermsWithSomeMissing() {
        val terms = (0 until 33).map { if (it % 3 == 0) null else "t${200 - it}" }
        val json = terms.joinToString(prefix = """{"result": [""", postfix = "]}") { if (it == null) "{}" else """{"term": "$it"}""" }
        val page: Response<List<SearchIndex.GlossaryTerm>> = Gson().fromJson(json, object : TypeToken<Response<List<SearchIndex.GlossaryTerm>>>() {}.type)
        val api = Proxy.newProxyInstance(LiveViewApi::class.java.classLoader, arrayOf(LiveViewApi::class.java)) { _, _, _ -> page } as LiveViewApi
        val glossary = GlossaryViewModel(api, "https://harbour.read.example/read/glossaries", "foodsafety")
        runBlocking { glossary.loadSearchResults(Locale.ROOT) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(terms.filterNotNull().sorted() + List(11) { null }, glossary.searchResults.value!!.map { it.term })
    }

    /** A live glossary request the server answers with an error leaves the glossary unloaded. */
    @Test
    fun aFailedLiveGlossaryLoadLeavesItUnloaded() {
        val api = Proxy.newProxyInstance(LiveViewApi::class.java.classLoader, arrayOf(LiveViewApi::class.java)) { _, _, _ ->
            throw HttpException(retrofit2.Response.error<Any>(500, "".toResponseBody()))
        } as LiveViewApi
        val glossary = GlossaryViewModel(api, "https://harbour.read.example/read/glossaries", "foodsafety")
        runBlocking { glossary.loadSearchResults(Locale.ROOT) }
        assertEquals(null, glossary.searchResults.value)
    }
}
