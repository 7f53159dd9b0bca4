package com.dalnotix.android.library

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.library.ContentUpdateScheduler
import com.dalnotix.android.AppServices
import com.dalnotix.android.BundleActionsBottomSheet
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LanguageActivity
import com.dalnotix.android.LauncherActivity
import com.dalnotix.android.LibrarySettingsActivity
import com.dalnotix.android.LibrarySettingsFragment
import com.dalnotix.android.MainActivity
import com.dalnotix.android.OrgFeatureLiveData
import com.dalnotix.android.R
import com.dalnotix.android.TocActivity
import com.dalnotix.android.home.firestoreDatabase.OrgFeatureData
import com.dalnotix.android.view.LibraryItemView
import com.dalnotix.android.widget.BrandedLauncherAppWidgetProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers
import stubs.backend.record
import testsupport.TestApp
import testsupport.await
import testsupport.online
import testsupport.signIn
import testsupport.signedIn
import java.time.Duration

private fun views(root: View): Sequence<View> =
    sequenceOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

internal fun cell(activity: Activity, title: String): LibraryItemView? = views(activity.window.decorView)
    .filterIsInstance<LibraryItemView>().firstOrNull { c -> views(c).any { it is TextView && it.text.toString() == title } }

private val observer get() = DalnotixApplication::class.java.getDeclaredField("applicationObserver").apply { isAccessible = true }.get(ApplicationProvider.getApplicationContext()) as DefaultLifecycleObserver

/** Signs in and brings the app to the foreground as ProcessLifecycleOwner reports it: the observer reloads the org's features and platform data. */
internal fun signedInInForeground(ready: (OrgFeatureData) -> Boolean): Intent {
    val login = signIn()
    observer.onStart(ProcessLifecycleOwner.get())
    await { ready(OrgFeatureLiveData.getInstance(ApplicationProvider.getApplicationContext()).getFeatureData().first) }
    return login
}

/** The tile of a collection in the library's collection strip. */
private fun tile(activity: Activity, name: String): View? = views(activity.window.decorView).firstOrNull { it is TextView && it.text.toString() == name && it.isShown }
    ?.let { generateSequence(it) { v -> v.parent as? View }.firstOrNull { v -> v.parent is RecyclerView } }

/**
 * MainActivity as the login starts it, online, on the library tab of a phone 800dp tall (the collection strip and
 * the first titles fit), once the sync has ended (its Kitchen collection shown) and both titles show.
 */
internal fun libraryTab(login: Intent? = null): MainActivity {
    online()
    RuntimeEnvironment.setQualifiers("+h800dp")
    val main = Robolectric.buildActivity(MainActivity::class.java, login ?: signIn()).setup().get()
    main.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.library_tab
    await {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        tile(main, "Kitchen") != null && cell(main, "Food Safety Basics") != null && cell(main, "Opening Checklist") != null
    }
    return main
}

/** The library tab's jobs, signed in as mara, on the titles of stubs/seed.json. */
@RunWith(RobolectricTestRunner::class)
class LibraryJobsTest {
    private val app = ApplicationProvider.getApplicationContext<DalnotixApplication>()

    /** Signed in as the login ends, with the library synced as LibraryManager.start does on resume. */
    private fun syncedLibrary(): LibraryManager {
        signedIn { site = com.dalnotix.axis.Site().also { it.s9id = "site1"; it.slug = "harbour"; it.organizationId = "org1" } }
        val manager = AppServices.getInstance().libraryManager
        manager.start(app, Library.SortField2.LAST_OPENED)
        await { manager.library.getBundle("bh1") != null }
        return manager
    }

    /** Runs the download service on each intent the app has started, as the system would, until bh1 has nothing queued and [done] holds. */
    private fun runDownloadService(manager: LibraryManager, done: () -> Boolean = { true }) = await {
        generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.className == ContentDownloadService::class.java.name }
            .forEach { Robolectric.buildService(ContentDownloadService::class.java, it).create().startCommand(0, 1) }
        !manager.hasQueuedDownloads("bh1") && done()
    }

    private fun indexState(manager: LibraryManager) = manager.library.getDownloadState(manager.library.getIndexAsset("bh1"))

    /** Downloads bh1 with its in-book search index through the service intents that LibraryManager builds. */
    private fun downloaded(manager: LibraryManager) {
        ShadowStatFs.registerStats(app.cacheDir, 100000, 100000, 100000)
        manager.startBundleDownload(app, "bh1", false)
        runDownloadService(manager) { manager.createDownload("bh1", null)?.state == 1000 && indexState(manager) == 1000 }
    }

    /** LR1: the tab shows the organisation's titles; tapping one opens its contents. */
    @Test
    fun theLibraryTabShowsTheTitlesAndATapOpensTheContents() {
        val main = libraryTab()
        cell(main, "Food Safety Basics")!!.performClick()
        val toc = shadowOf(main).nextStartedActivity
        assertEquals(TocActivity::class.java.name, toc.component?.className)
        assertEquals("bh1", toc.getStringExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY"))
    }

    /** LR1: the strip shows the organisation's Kitchen collection once the sync saved it; a tap on its tile opens it over its titles. */
    @Test
    fun theCollectionStripOpensTheKitchenCollection() {
        val main = libraryTab()
        tile(main, "Kitchen")!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val bar = main.findViewById<TextView>(R.id.collections_title)!!
        assertTrue(bar.isShown && bar.text.toString() == "Kitchen")
        assertEquals("col1", AppServices.getInstance().apiSession.preferencesStore.filterCollectionId)
        assertTrue(cell(main, "Food Safety Basics") != null && cell(main, "Opening Checklist") != null)
    }

    /**
     * The backend gets the next revision of bh1 (its parts copied under new ids), and a manual update check stores it as bh1's
     * update. The stand-in serves every test of this class, so the revision counts on from the one downloaded.
     */
    private fun newRevision(manager: LibraryManager): Int {
        val revision = manager.library.getBundle("bh1")!!.revision + 1
        val part = { id: String, copy: String -> TestApp.backend.record("bundleParts", id)!!.deepCopy().apply { addProperty("s9id", copy); addProperty("bundleId", "b1r$revision"); addProperty("revision", revision) } }
        TestApp.backend.seed("""{"bundleParts": [${part("b1-ga", "b1r$revision-ga")}, ${part("p1", "p1r$revision")}]}""")
        TestApp.backend.seed(
            """{"titles": [{"s9id": "bh1", "title": "Food Safety Basics", "language": "en", "organizationId": "org1", "collectionIds": ["col1"], "latestBundleId": "b1r$revision", "latestRevision": $revision, "chapters": [{"s9id": "ch1", "chapterId": "ch1", "title": "Hygiene"}], "updatedAt": 1700003000}],
            "bundles": [{"s9id": "b1r$revision", "bundleHistoryId": "bh1", "title": "Food Safety Basics", "revision": $revision, "updateEnabled": true, "parts": {"units": [{"s9id": "un1", "title": "Basics", "chapters": [{"s9id": "ch1", "chapterId": "ch1", "bundlePartId": "p1r$revision", "title": "Hygiene"}]}]}}]}"""
        )
        val service = Robolectric.buildService(ContentUpdateCheckService::class.java).create().get()
        service.onHandleWork(Intent("com.dalnotix.android.library.action.CONTENT_UPDATE_CHECK").putExtra("com.dalnotix.android.library.extra.IS_MANUAL_CHECK", true))
        return revision
    }

    /** Opens the overflow sheet of the Food Safety Basics cell. */
    private fun openSheet(main: MainActivity): BundleActionsBottomSheet {
        await { cell(main, "Food Safety Basics")!!.findViewById<View>(R.id.icon_menu_view)!!.isShown }
        cell(main, "Food Safety Basics")!!.findViewById<View>(R.id.icon_menu_view)!!.performClick()
        await { (main.supportFragmentManager.findFragmentByTag("LibraryInkdocActionFragment") as BundleActionsBottomSheet?)?.view?.isShown == true }
        return main.supportFragmentManager.findFragmentByTag("LibraryInkdocActionFragment") as BundleActionsBottomSheet
    }

    /** Opens the overflow sheet of the Food Safety Basics cell and taps its [row]. */
    private fun tapSheetRow(main: MainActivity, row: Int, text: Int) {
        val sheet = openSheet(main)
        await { sheet.view?.findViewById<View>(row)?.isShown == true }
        assertEquals(app.getString(text), sheet.requireView().findViewById<TextView>(row)!!.text.toString())
        sheet.requireView().findViewById<View>(row)!!.performClick()
        await { main.supportFragmentManager.findFragmentByTag("LibraryInkdocActionFragment") == null }
    }

    /**
     * LR2: a never-downloaded title's overflow (the phone's sheet) has no update row; once downloaded, it fetches the
     * title's new revision with the update row, and removes its stored content.
     */
    @Test
    fun theOverflowSheetUpdatesAndRemovesADownloadedTitlesContent() {
        val main = libraryTab()
        val manager = AppServices.getInstance().libraryManager
        val neverDownloaded = openSheet(main)
        assertEquals(View.GONE, neverDownloaded.requireView().findViewById<View>(R.id.update_item)!!.visibility)
        neverDownloaded.dismiss()
        await { main.supportFragmentManager.findFragmentByTag("LibraryInkdocActionFragment") == null }
        downloaded(manager)
        val revision = newRevision(manager)
        tapSheetRow(main, R.id.update_item, R.string.update)
        runDownloadService(manager) { manager.library.getBundle("bh1")?.revision == revision }
        assertEquals(revision, manager.library.getBundle("bh1")?.revision)
        tapSheetRow(main, R.id.delete_download, R.string.library_overflow_archive)
        runDownloadService(manager)
        await { !manager.library.hasSomePartsDownloadedById("bh1") }
        assertFalse(manager.library.hasSomePartsDownloadedById("bh1"))
    }

    /** LR2: a sheet open while the screen is re-created (a rotation) closes; the library stays. */
    @Test
    fun theOverflowSheetClosesWhenTheScreenIsRecreated() {
        val main = libraryTab()
        openSheet(main)
        val again = ReflectionHelpers.getField<ActivityController<MainActivity>>(shadowOf(main), "controller").recreate().get()
        await { cell(again, "Food Safety Basics") != null }
        assertNull(again.supportFragmentManager.findFragmentByTag("LibraryInkdocActionFragment"))
    }

    /** LR4: the library settings store the chosen sort order and the downloaded-only switch. */
    @Test
    fun theLibrarySettingsStoreTheSortOrderAndTheDownloadedFilter() {
        syncedLibrary()
        val settings = Robolectric.buildActivity(LibrarySettingsActivity::class.java).setup().get()
        val fragment = settings.supportFragmentManager.fragments.filterIsInstance<LibrarySettingsFragment>().single()
        fragment.findPreference<ListPreference>("pref_key_sort_order")!!.value = "dateAdded"
        fragment.findPreference<androidx.preference.TwoStatePreference>("pref_key_show_downloaded_titles")!!.isChecked = true
        val store = AppServices.getInstance().apiSession.preferencesStore
        assertEquals(Library.SortField2.DATE_ADDED, store.libraryTitleSortKey)
        assertTrue(store.showDownloadedTitles)
    }

    /** LR5: with titles in two languages, the settings' language filter picks French and keeps it. */
    @Test
    fun theLanguageFilterReturnsThePickedLanguage() {
        TestApp.backend.seed("""{"titles": [{"s9id": "bh3", "title": "Hygiène", "language": "fr", "organizationId": "org1", "latestBundleId": "b1", "latestRevision": 1, "chapters": [], "updatedAt": 1700002000}]}""")
        val manager = syncedLibrary()
        await { manager.library.getTitle("bh3") != null }
        val settings = Robolectric.buildActivity(LibrarySettingsActivity::class.java).setup().get()
        val fragment = settings.supportFragmentManager.fragments.filterIsInstance<LibrarySettingsFragment>().single()
        fragment.findPreference<androidx.preference.Preference>("pref_key_filter_language")!!.performClick()
        val request = shadowOf(settings).nextStartedActivityForResult
        assertEquals(LanguageActivity::class.java.name, request.intent.component?.className)
        val languages = Robolectric.buildActivity(LanguageActivity::class.java, request.intent).setup().get()
        val list = languages.findViewById<ListView>(R.id.language_list_view)!!
        assertFalse(views(list).any { it is TextView && "%" in it.text }) // the header says its words, no format slot
        val french = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? com.dalnotix.android.LanguageItem)?.languageCode == "fr" }
        list.performItemClick(list.getChildAt(french - list.firstVisiblePosition), french, 0)
        languages.finish()
        shadowOf(settings).receiveResult(request.intent, shadowOf(languages).resultCode, shadowOf(languages).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(languages).resultCode)
        assertEquals("""["fr"]""", AppServices.getInstance().apiSession.preferencesStore.filterLanguageArray)
        assertEquals("Français", fragment.findPreference<androidx.preference.Preference>("pref_key_filter_language")!!.summary.toString())
    }


    /**
     * LR26, LR24: a newer revision of a downloaded title (its search index downloaded, nothing left queued) is stored as its update
     * and announced; the notice's Download fetches the update, and the library tab applies it with its index.
     */
    @Test
    fun theUpdateCheckFindsANewerRevisionOfADownloadedTitleAndItsDownloadAppliesIt() {
        libraryTab()
        val manager = AppServices.getInstance().libraryManager
        downloaded(manager)
        assertEquals(1000, indexState(manager))
        assertFalse(manager.hasQueuedDownloads("bh1"))
        val revision = newRevision(manager)
        assertTrue(manager.library.isUpdateAvailable("bh1"))
        val title = app.getString(R.string.content_update_notification_title)
        val notice = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single { it.extras.getCharSequence("android.title")?.toString() == title }
        notice.actions[0].actionIntent.send()
        runDownloadService(manager) { manager.library.getBundle("bh1")?.revision == revision }
        assertEquals(revision, manager.library.getBundle("bh1")?.revision)
        assertEquals(1000, indexState(manager))
        assertFalse(manager.library.isUpdateAvailable("bh1"))
    }

    /** LR27: going to the background schedules the check every N days; its alarm starts the check service; auto-check off cancels it. */
    @Test
    fun goingToTheBackgroundSchedulesTheUpdateCheck() {
        val main = Robolectric.buildActivity(MainActivity::class.java, signIn()).setup().get()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        prefs.edit().putString("pref_key_content_update_auto_check_frequency", "2").commit()
        observer.onStop(main)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.scheduledAlarms.single { it.interval == 2 * AlarmManager.INTERVAL_DAY }
        assertEquals(ContentUpdateScheduler.Receiver::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)
        ContentUpdateScheduler.Receiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        assertTrue(app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.any { it.id == 1906 })
        prefs.edit().putBoolean("pref_key_content_update_auto_check", false).commit()
        observer.onStop(main)
        assertNull(alarms.scheduledAlarms.firstOrNull { it.interval == 2 * AlarmManager.INTERVAL_DAY })
    }

    /** LR28: the home-screen widget's tap opens the launcher for the signed-in organisation. */
    @Test
    fun theWidgetOpensTheLauncherForTheOrganisation() {
        Robolectric.buildActivity(MainActivity::class.java, signIn()).setup()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(BrandedLauncherAppWidgetProvider::class.java, R.layout.branded_launcher_app_widget)
        widgets.getViewFor(id).performClick()
        val launch = generateSequence { shadowOf(app).nextStartedActivity }.last()
        assertEquals(LauncherActivity::class.java.name, launch.component?.className)
        assertEquals("com.dalnotix.android.widget_launch", launch.action)
        assertEquals("org1", launch.getStringExtra("com.dalnotix.android.widget_organizationId"))
    }
}
