/*
 * Shows the table of contents for one bundle history and opens its exhibits in a reader activity.
 * onCreate reads the intent extras, observes the view model's LiveData and starts the navigation
 * graph with a start bundle. The view model gets the bundle history id and single-reader flag
 * through creation extras. Chosen exhibits open through resultLauncher, and a result from the
 * reader clears the detail flag and logs a screen view again. navigateUp uses the tracker's
 * engagement time to decide whether the parent gets the app-review extra.
 */
package com.dalnotix.android

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.NavUtils
import androidx.core.os.bundleOf
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.dalnotix.android.analytics.ReadingSessionTracker
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.InkDocEvents
import com.dalnotix.android.axis.learning.CurrentTitleRemoval
import com.dalnotix.android.axis.learning.viewmodel.InkdocTocViewModel
import com.dalnotix.android.library.InvalidBundleHistoryIdException
import com.dalnotix.android.library.LibraryException
import com.dalnotix.android.service.NavigationManager
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.android.utils.NoteEditorPopups
import com.dalnotix.android.utils.UiHelper
import app.library.CurrentTitleViewModel
import app.library.CurrentTitleViewModelFactory

class TocActivity : BundleHistoryBaseActivity() {

    private lateinit var navController: NavController
    private lateinit var app: DalnotixApplication
    private var exhibitId: String? = null
    private var highlightingTerm: String? = null
    /**
     * Read from the intent in onCreate and passed unchanged to each reader intent in openExhibit.
     */
    private var usesHighlightingTokens = false
    /**
     * Holds the action mode that is showing, so that only the first mode to start gets its menu
     * replaced. It is cleared again in onActionModeFinished.
     */
    private var currentActionMode: ActionMode? = null
    private lateinit var titleRemovalViewModel: CurrentTitleViewModel
    /**
     * When this is null, isEngagementExpired returns false, so navigateUp never adds the review
     * extra.
     */
    private var engagementTracker: ReadingSessionTracker? = null

    /**
     * Puts the intent's extras under DEFAULT_ARGS_KEY so the view model factory can read them as
     * default arguments. A missing id extra gives null, a missing single-reader extra gives false,
     * and a null intent sets no arguments at all.
     */
    private val viewModelLazy: Lazy<InkdocTocViewModel> =
        viewModels(extrasProducer = {
            MutableCreationExtras(defaultViewModelCreationExtras).apply {
                // Pass the intent's arguments on to the view model
                intent?.run {
                    set(
                        DEFAULT_ARGS_KEY,
                        bundleOf(
                            "bundleHistoryId" to getStringExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY"),
                            "singleReaderView" to getBooleanExtra(
                                "com.dalnotix.android.SHOW_SINGLE_READER_KEY", false)
                        )
                    )
                }
            }
        }, factoryProducer = { InkdocTocViewModel.Factory })

    /**
     * Calls the lazy on every access; the first access in onCreate creates the view model.
     */
    private val viewModel get() = viewModelLazy.value

    /**
     * Registered while the activity is being built, because result launchers must be registered
     * before the activity reaches STARTED.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onReaderResultReturned(this, result)
        }

    private fun observeTitleRemoval() {
        // mLibraryManager is force-unwrapped, so this throws if the library manager is not set
        // when onCreate calls it.
        val factory =
            CurrentTitleViewModelFactory(
                mBundleHistoryId,
                mLibraryManager!!
            )
        titleRemovalViewModel = ViewModelProvider(this, factory)[CurrentTitleViewModel::class.java]
        // A CurrentTitleRemoved state means the book is no longer available. The user sees a toast
        // and the activity finishes; any other state is ignored.
        titleRemovalViewModel.currentTitleRemoval().observe(this,
            EventObserver { titleRemovalsState: CurrentTitleRemoval ->
                if (titleRemovalsState is CurrentTitleRemoval.CurrentTitleRemoved) {
                    Toast.makeText(applicationContext, getString(R.string.unavailable_book), Toast.LENGTH_SHORT).show()
                    finish()
                }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toc)

        // Quit early if app data is bad.
        if (!DalnotixApplication.get(this).isOperational) {
            // Returns before app is assigned, so nothing below this line runs for a
            // non-operational application.
            finish()
            return
        }

        // Logs only on the first creation, not when the activity is recreated from saved state. A
        // return from the reader logs again in onReaderResultReturned.
        if (savedInstanceState == null) logScreenViewEvent()

        app = DalnotixApplication.get(this)

        engagementTracker = mDalnotixContext.getHistoryTracker(mBundleHistoryId)

        // Opened from a notification: cancel it
        if (intent.getBooleanExtra("intentFromNotification", false)) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Cancels the notification whose id is the hash code of the bundle history id.
            notificationManager.cancel(mBundleHistoryId.hashCode())
        }

        exhibitId = intent.getStringExtra("exhibitId")
        highlightingTerm = intent.getStringExtra("highlightingTerm")
        usesHighlightingTokens = intent.getBooleanExtra("usesHighlightingTokens", false)
        // Defaults to true when the extra is missing.
        val isContentDownloaded = intent.getBooleanExtra("is_content_downloaded", true)
        val selectOfflineToggle = intent.getBooleanExtra("com.dalnotix.android.SELECT_OFFLINE_TOGGLE", false)

        // true refreshes the TOC. false or null loads reader-view TOC data using the screen
        // metrics and settings.
        viewModel.liveViewEnabled.observe(this) { liveViewEnabled ->
            if (liveViewEnabled == true) {
                viewModel.refreshToc()
            } else {
                viewModel.getReaderViewTocData(
                    resources.displayMetrics,
                    mDalnotixContext.settingsStore)
            }
        }

        viewModel.askDalnotixData.observe(this) { askDalnotixData ->
            if (askDalnotixData.enableAskDalnotix) {
                viewModel.checkInkdocIsIndexed()
            }
        }

        viewModel.enablePolly.observe(this) {
            viewModel.getDistributionDomain()
        }

        // Only an unavailable live view leads to the reader-view check for this user; true does
        // nothing here.
        viewModel.liveViewData.observe(this) { isLiveViewAvailable: Boolean ->
                if (!isLiveViewAvailable) {
                    viewModel.isReaderViewInkdocForUser(bundleHistoryId)
                }
            }

        // init Nav Graph
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.toc_fragment_container) as NavHostFragment
        navController = navHostFragment.navController
        // Becomes the start arguments of the TOC navigation graph, which its fragments receive.
        val bundle = Bundle().apply {
            putBoolean("isContentDownloaded", isContentDownloaded)
            putString("exhibitId", exhibitId)
        }
        // Requires the layout from setContentView, since the NavHostFragment is looked up in it.
        navController.setGraph(R.navigation.toc_nav_graph, bundle)

        observeTitleRemoval()

        if (selectOfflineToggle) {
            // Applied after the graph is set, and only when the launching intent asked for the
            // offline toggle.
            viewModel.updateToggleSelection(ContentSource.OFFLINE, bundleHistoryId)
        }
    }

    /**
     * Called when the activity launched from [openExhibit] returns.
     */
    private fun onReaderResultReturned(context: TocActivity, result: ActivityResult) {
        // Reads the view model through the passed activity rather than this, but in practice both
        // are the same instance because the launcher passes this.
        context.viewModel.setIsDetailOpen(false)
        context.logScreenViewEvent()
    }

    private fun logScreenViewEvent() {
        DalnotixApplication.get(this).logFirebaseEventWithParams(
            AnalyticsDataSource.getInstance(assets)
                .getFirebaseAnalyticsEventWithParams(
                    EventTypes.INKDOC_EVENT,
                    InkDocEvents.SCREEN_NAME.lookupKey
                ))
    }

    // check if engagement is expired
    private fun isEngagementExpired(): Boolean {
        // Example: if now is 1,000,000 ms, the threshold is 700,000. An engagementTime of 650,000
        // counts as expired, and 750,000 does not.
        val engagementGracePeriod: Long = 300000  // 60 seconds x 5 (5 minutes)
        val warmEngagementExpirationTime = System.currentTimeMillis() - engagementGracePeriod
        return engagementTracker != null && engagementTracker!!.engagementTime <= warmEngagementExpirationTime
    }


    // region Navigation

    fun openExhibit(exhibitId: String, sectionId: String? = null) {

        try {
            // Can throw any of the exceptions caught below. Each is shown as a dialog instead of
            // launching the reader.
            val intent = app.getNavigationIntent(this, exhibitId, null, bundleHistoryId)
            if (sectionId != null) {
                intent.putExtra("sectionId", sectionId)
            }
            intent.putExtra("highlightingTerm", highlightingTerm)
            intent.putExtra("Bold_Highlight", true)
            intent.putExtra("usesHighlightingTokens", usesHighlightingTokens)
            // Launched through resultLauncher so that onReaderResultReturned runs when the reader
            // returns.
            resultLauncher.launch(intent)
        } catch (e: AbstractExhibitActivity.ExhibitContentException) {
            val title = getString(R.string.content_error_alert_title)
            val message = getString(R.string.content_error_alert_message, e.title, e.chapter.title, e.localizedMessage)
            UiHelper.showSimpleDialog(this, title, message, false, "TocActivity")
        }  catch (e: AbstractExhibitActivity.ExhibitNotSupportedException) {
            val title = getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title)
            UiHelper.showSimpleDialog(this, title, e.localizedMessage, false, "TocActivity")
        } catch (e: NavigationManager.NavigationException) {
            UiHelper.showResourceDialog(this, R.string.content_error_alert_title,
                R.string.unable_to_navigate_to_destination, false, "TocActivity")
        } catch (e: InvalidBundleHistoryIdException) {
            UiHelper.showTitledDialog(this, getString(R.string.content_error_alert_title),
                getString(R.string.unavailable_book), getString(android.R.string.ok),
                true, "TocActivity")
        } catch (e: LibraryException) {
            UiHelper.showSimpleDialog(this, getString(R.string.content_error_alert_title),
                getString(R.string.error_loading_library_content), false, "TocActivity")
        }
    }

    /**
     * Finishes in every case. It only starts the parent when the manifest declares one.
     */
    fun navigateUp() {
        val upIntent = NavUtils.getParentActivityIntent(this)
        if (upIntent != null) {
            if (isEngagementExpired()) {
                upIntent.putExtra("com.dalnotix.android.axis.MAYBE_OFFER_APP_REVIEW", true)
            }
            // Brings an existing parent to the front and removes the activities above it, instead
            // of stacking a new copy.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(upIntent)
        }
        finish()
    }

    // endregion

    // region Overrides

    override fun onActionModeFinished(mode: ActionMode) {
        currentActionMode = null
        super.onActionModeFinished(mode)
    }

    override fun onActionModeStarted(mode: ActionMode) {
        if (currentActionMode == null) {
            currentActionMode = mode
            val menu: Menu = mode.menu
            // Replaces whatever actions the mode had with the empty menu, then recomputes the
            // mode's content rectangle.
            menu.clear() // clear previous actions
            menuInflater.inflate(R.menu.menu_empty, menu)
            mode.invalidateContentRect()
        }
        super.onActionModeStarted(mode)
    }

    override fun onResume() {
        super.onResume()
        // Skips the last-read update until the application is ready. A null library also skips
        // touchLastRead, but NoteEditorPopups still records the read.
        if (!app.isReady) return
        val library = mLibrary
        library?.touchLastRead(bundleHistoryId)
        NoteEditorPopups.recordLastRead(bundleHistoryId)
    }
    // endregion

    companion object {
        const val maxViewDepth = 8
    }
}
