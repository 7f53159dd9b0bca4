package com.dalnotix.android.reader

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.widget.EditText
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.FeedbackActivity
import com.dalnotix.android.FullscreenImageActivity
import com.dalnotix.android.LinkActivity
import com.dalnotix.android.NotebookActivity
import com.dalnotix.android.view.NotebookEntryView
import com.dalnotix.android.WebReaderActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.jsbridge.JsBridge
import com.dalnotix.android.jsbridge.ReaderJsBridge
import com.dalnotix.android.library.ContentDownloadService
import com.dalnotix.android.library.Library
import com.dalnotix.android.utils.HtmlUtils
import com.dalnotix.s9object.Notation
import com.dalnotix.android.view.InBookSearchView
import com.dalnotix.android.view.NoteEditorView
import com.dalnotix.android.view.readercardui.ReaderWebView
import com.dalnotix.android.view.readercardui.WebReaderScrollView
import com.dalnotix.axis.Site
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import stubs.backend.records
import testsupport.TestApp
import testsupport.await
import testsupport.signedIn
import java.util.Locale

/** The reader on exhibit ex1 of title bh1 (stubs/seed.json), signed in as mara, with the book downloaded. */
@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    private val app get() = ApplicationProvider.getApplicationContext<DalnotixApplication>()

    /** Syncs the library and downloads bh1 as LibraryManager starts the download service, then opens ex1 as the app does. */
    private fun reader(): WebReaderActivity {
        val harbour = Site().apply { s9id = "site1"; slug = "harbour"; organizationId = "org1" }
        signedIn("u1") { site = harbour }
        app.axisManager.setSite(app, harbour, null) // the organisation chosen at sign-in
        val manager = AppServices.getInstance().libraryManager
        manager.start(app, Library.SortField2.LAST_OPENED)
        await { manager.library.getBundle("bh1") != null }
        ShadowStatFs.registerStats(app.cacheDir, 100000, 100000, 100000)
        manager.startBundleDownload(app, "bh1", false)
        val intent = generateSequence { shadowOf(app).nextStartedService }.last()
        Robolectric.buildService(ContentDownloadService::class.java, intent).create().startCommand(0, 1)
        await { manager.createDownload("bh1", "ch1")?.state == 1000 && manager.createDownload("bh1", null)?.state == 1000 }
        return Robolectric.buildActivity(WebReaderActivity::class.java, app.getNavigationIntent(app, "ex1", null, "bh1")).setup().get()
    }

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun web(activity: Activity) = views(activity.window.decorView).filterIsInstance<ReaderWebView>().first()

    /** Calls [method] on the bridge `s9android` as the page's reader.js does. */
    private fun page(web: ReaderWebView, method: String, arguments: String): String? =
        (shadowOf(web).getJavascriptInterface("s9android") as JsBridge).performNativeMethod("""{"method": "$method", "arguments": $arguments}""")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** LR10: the page's sync call stores a quiz widget's state as a CSO of the exhibit and pushes it to the server. */
    @Test
    fun aWidgetStateSyncedByThePageIsSavedAsACsoOnTheServer() {
        val web = web(reader())
        page(web, "sync", """[[{"subObjectId": "q1", "csoType": "widget", "data": {"choice": "b"}}]]""")
        val q1 = { TestApp.backend.records("csos") { it["subObjectId"]?.asString == "q1" } }
        await { q1().isNotEmpty() }
        val cso = q1().single()
        assertEquals("$cso", listOf("u1", "bh1", "ex1", "b"), listOf(cso["userId"]?.asString, cso["rootId"]?.asString, cso["objectId"]?.asString, cso["data"]?.asJsonObject?.get("choice")?.asString))
    }

    /** LR9: a drag of the reader that its parent takes over (a cancel instead of an up) ends the reader's scrolling. */
    @Test
    fun aCancelledDragOfTheReaderEndsItsScrolling() {
        val scroll = views(reader().window.decorView).filterIsInstance<WebReaderScrollView<*>>().single()
        scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 40f, 0))
        scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 40f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(!scroll.isScrolling)
    }

    /** Opens the in-book search from the reader's menu, as its search button does. */
    private fun inBookSearch(reader: WebReaderActivity): InBookSearchView {
        shadowOf(reader).clickMenuItem(R.id.in_book_search_button)
        return shadowOf(app).latestPopupWindow.contentView as InBookSearchView
    }

    private fun items(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it) }

    private fun clickFirst(list: ListView, type: String) = list.performItemClick(null, items(list).indexOfFirst { it?.javaClass?.simpleName == type }, 0)

    /** LR12: in-book search over the downloaded index: a typed word is completed with a whole word of the book, not an index stem ("rotat"), its search finds the exhibit, and a result opens it with that word marked. */
    @Test
    fun inBookSearchCompletesFindsAndOpensTheExhibitHighlighted() {
        val reader = reader()
        val search = inBookSearch(reader)
        val list = search.findViewById<ListView>(R.id.search_list_view)!!
        search.findViewById<EditText>(R.id.search_edit_text)!!.setText("rot")
        await { items(list).any { "$it".startsWith("keywordSearch:") } }
        assertEquals(listOf("keywordSearch:rotate"), items(list).filter { "$it".startsWith("keywordSearch:") })
        list.performItemClick(null, items(list).indexOf("keywordSearch:rotate"), 0)
        await { items(list).any { it?.javaClass?.simpleName == "SearchResultItem" } }
        clickFirst(list, "SearchResultItem")
        val opened = shadowOf(reader).nextStartedActivity
        assertEquals("ex1", opened.getStringExtra("exhibitId"))
        val page = web(Robolectric.buildActivity(WebReaderActivity::class.java, opened).setup().get())
        await { shadowOf(page).lastLoadedUrl != null }
        val html = shadowOf(page).webViewClient.shouldInterceptRequest(page, object : WebResourceRequest { // the page as the reader serves it
            override fun getUrl() = Uri.parse(shadowOf(page).lastLoadedUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })!!.data.reader().readText()
        assertTrue(html, html.contains(">Rotate</mark> the palms"))
    }

    /** LR12: marking a searched word keeps the page's escaped markup as text, and its named entities as they are. */
    @Test
    fun aMarkedPageKeepsEscapedMarkupAsText() {
        val page = "<html><head></head><body><p>Rotate &lt;b&gt;x&lt;/b&gt;&nbsp;now</p></body></html>"
        val options = HtmlUtils.HtmlRewriteOptions().apply { searchTerm = "Rotate|rotat" } // the word, or the stem that the index gives
        for (regex in listOf(false, true)) {
            val html = String(HtmlUtils.buildReaderHtml(page.byteInputStream(), options, Locale.US, regex))
            assertTrue(html, html.contains(">Rotate</mark> &lt;b&gt;x&lt;/b&gt;&nbsp;now"))
        }
    }

    /** LR12: a search whose later quoted phrase holds no word still finds the exhibit by its first phrase. */
    @Test
    fun aQuotedSearchWithAnEmptyLaterPhraseStillFindsTheExhibit() {
        val search = inBookSearch(reader())
        val list = search.findViewById<ListView>(R.id.search_list_view)!!
        val edit = search.findViewById<EditText>(R.id.search_edit_text)!!
        edit.setText("\"rotate\" \" \"") // the second pair of quotes holds only a space
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        await { items(list).any { it?.javaClass?.simpleName == "SearchResultItem" } }
        assertTrue(items(list).any { it?.javaClass?.simpleName == "SearchResultItem" })
    }

    /** LR12: the book's glossary, listed from the downloaded index, shows a term's definition. */
    @Test
    fun theGlossaryShowsATermsDefinition() {
        val list = inBookSearch(reader()).findViewById<ListView>(R.id.search_list_view)!!
        list.performItemClick(null, items(list).indexOf("viewGlossary:"), 0) // offered because the book has a glossary
        await { items(list).any { it?.javaClass?.simpleName == "GlossaryItem" } }
        clickFirst(list, "GlossaryItem")
        val definition = views(list.adapter.getView(0, null, list)).filterIsInstance<ReaderWebView>().single()
        assertTrue(shadowOf(definition).lastLoadDataWithBaseURL.data.contains("Hazard analysis and critical control points."))
    }

    /** LR13: a note on selected text is written in the note editor and saved to the NotationStore. */
    @Test
    fun aNoteOnSelectedTextIsWrittenAndSaved() {
        val reader = reader()
        val web = web(reader)
        web.setCreatingNote(true) // "Add note" of the selection menu
        (shadowOf(web).getJavascriptInterface("s9NotesAndHighlights") as ReaderJsBridge)
            .saveNote("""{"id": "c1", "text": "Wash hands", "start": {"id": "p1", "index": "0"}, "end": {"id": "p1", "index": "10"}, "isNote": true}""", 10f, 20f, 40f)
        idle()
        val editor = reader.highlightPopup.contentView as NoteEditorView
        editor.findViewById<EditText>(R.id.view_note_text)!!.setText("Twenty seconds at least")
        editor.findViewById<View>(R.id.note_editor_save)!!.performClick()
        val store = AppServices.getInstance().notationStore
        await { store.getNotation("c1")?.contents != null }
        val note = store.getNotation("c1")!!
        assertEquals(listOf("bh1", "ex1", "Wash hands", "Twenty seconds at least"), listOf(note.bundleHistoryId, note.exhibitId, note.text, note.contents))
    }

    /** LR13: a note whose last edit is a deletion is still saved when the popup is closed by a touch outside or Back. */
    @Test
    fun aNoteEndingInADeletionIsSavedWhenThePopupCloses() {
        val reader = reader()
        val web = web(reader)
        web.setCreatingNote(true)
        (shadowOf(web).getJavascriptInterface("s9NotesAndHighlights") as ReaderJsBridge)
            .saveNote("""{"id": "c3", "text": "Wash hands", "start": {"id": "p1", "index": "0"}, "end": {"id": "p1", "index": "10"}, "isNote": true}""", 10f, 20f, 40f)
        idle()
        val text = reader.highlightPopup.contentView.findViewById<EditText>(R.id.view_note_text)!!
        text.setText("Soap!")
        text.text.delete(4, 5)
        reader.highlightPopup.dismiss()
        val store = AppServices.getInstance().notationStore
        await { store.getNotation("c3")?.contents != null }
        assertEquals("Soap", store.getNotation("c3")?.contents)
    }

    /** LR14: the notebook, opened from the reader's menu with the extras the app builds, lists the book's notes; a tap opens the note's exhibit. */
    @Test
    fun theNotebookListsTheBooksNotesAndATapOpensTheExhibit() {
        val reader = reader()
        AppServices.getInstance().notationStore.saveNotation(Notation().apply {
            clientId = "c2"; bundleHistoryId = "bh1"; exhibitId = "ex1"; text = "Wash hands"; contents = "Use soap"; displayDate = 1.7e9
        })
        shadowOf(reader).clickMenuItem(R.id.notebook_button)
        val notebook = Robolectric.buildActivity(NotebookActivity::class.java, shadowOf(reader).nextStartedActivity).setup().get()
        val list = notebook.findViewById<ListView>(R.id.notebook_listview)!!
        await { list.adapter != null && list.adapter.count > 0 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        views(list).filterIsInstance<NotebookEntryView>().first { it.note?.contents == "Use soap" }.performClick()
        val opened = shadowOf(notebook).nextStartedActivity
        assertEquals(listOf("ex1", "c2"), listOf(opened.getStringExtra("exhibitId"), opened.getStringExtra("notationId")))
    }

    /** LR15: a touched image of the page opens full screen with its caption. */
    @Test
    fun aTouchedImageOpensFullScreenWithItsCaption() {
        val reader = reader()
        val src = "https://appassets.androidplatform.net" + java.io.File(app.filesDir, "dalnotix-content/bundles/bh1/ch1/ex1/hands.png").path
        page(web(reader), "image_touched", """[{"src": "$src", "caption": "Lather for twenty seconds"}]""")
        val intent = shadowOf(reader).nextStartedActivity
        assertEquals(FullscreenImageActivity::class.java.name, intent.component!!.className)
        val image = Robolectric.buildActivity(FullscreenImageActivity::class.java, intent).setup().get()
        assertEquals("Lather for twenty seconds", image.findViewById<android.widget.TextView>(R.id.caption_view)!!.text.toString())
    }

    /** LR16: the reader's feedback button opens the feedback screen; the typed text is posted to the server and the reader thanks the user. */
    @Test
    fun feedbackOnTheDocumentIsPostedToTheServer() {
        val reader = reader()
        reader.findViewById<View>(R.id.feedback_fab)!!.performClick()
        val intent = shadowOf(reader).nextStartedActivity
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        assertTrue(feedback.binding.feedbackText.top >= feedback.binding.feedbackToolbar.bottom) // the field sits below the toolbar
        feedback.binding.feedbackText.setText("   ")
        assertTrue(!feedback.binding.sendFeedback.root.isEnabled) // blank feedback can't be sent
        feedback.binding.feedbackText.setText("The soap step is missing")
        feedback.binding.sendFeedback.root.performClick()
        await { TestApp.backend.records("feedback") { true }.isNotEmpty() }
        val sent = TestApp.backend.records("feedback") { true }.single()
        assertEquals(listOf("u1", "bh1", "The soap step is missing"), listOf(sent["userId"].asString, sent["bundleHistoryId"]?.asString, sent["message"]?.asString))
        await { shadowOf(feedback).resultCode == Activity.RESULT_OK }
        shadowOf(reader).receiveResult(intent, Activity.RESULT_OK, android.content.Intent())
        idle()
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    /** LR17: a link of the page to a page of a book in the library opens in LinkActivity, which loads it; one to a book not in the library is refused. */
    @Test
    fun aLinkToAnotherDocumentOpensInTheAppsLinkScreen() {
        val reader = reader()
        val web = web(reader)
        val url = "https://harbour.read.dalnotix.com/a/b/bh2/p/ex9"
        page(web, "link", """[{"href": "$url", "isJump": false}]""")
        idle()
        val intent = shadowOf(reader).nextStartedActivity
        assertEquals(LinkActivity::class.java.name, intent.component!!.className)
        assertEquals(url, intent.getStringExtra("com.dalnotix.android.DISPLAY_URL"))
        val link = Robolectric.buildActivity(LinkActivity::class.java, intent).setup().get()
        await { views(link.window.decorView).any { it is android.webkit.WebView && shadowOf(it).lastLoadedUrl == link.viewModel.getLiveUrl(url) } }
        page(web, "link", """[{"href": "https://harbour.read.dalnotix.com/a/b/bh9/p/ex9", "isJump": false}]""")
        assertEquals(app.getString(R.string.unavailable_book), ShadowToast.getTextOfLatestToast())
    }
}
