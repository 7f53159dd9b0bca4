/*
 * Shows a screen that renders live document content from WhatsNewViewModel inside a Compose
 * Scaffold with a toolbar. onCreate logs a screen view only on first creation, then builds Compose
 * content that turns the view model's LiveData and the app's connectivity flow into State and
 * passes them to displayLiveView, with callbacks back into the view model. Back presses and
 * toolbar navigation either close the open detail or finish the activity. Separately, each
 * connectivity value the view model emits starts a coroutine that initialises its data source.
 */
package com.dalnotix.android

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.liveview.InkdocViewData
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.TocToolbar
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.InkDocEvents
import com.dalnotix.android.axis.learning.viewmodel.WhatsNewViewModel
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.utils.LogUtils
import device.DeviceInfo
import kotlinx.coroutines.launch
import theme.AppTheme

class WhatsNewActivity : LoggedInActivity() {

    companion object

    /**
     * Built through its Factory and scoped to this activity, so it survives configuration changes
     * and outlives the Compose content that reads from it.
     */
    private val viewModel: WhatsNewViewModel by viewModels {
        WhatsNewViewModel.Factory
    }

    /**
     * Kept as a field so the same lambda instance reaches displayLiveView on every recomposition;
     * it forwards the exhibit id unchanged to the view model.
     */
    private val onExhibitSelected = { exhibitId: String ->
        viewModel.setSelectedExhibit(exhibitId)
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW. If no app can resolve it, the
     * ActivityNotFoundException is caught and only logged, so the screen stays open; other
     * exceptions from startActivity are not caught.
     */
    private val onExhibitUrlOpened: (String) -> Unit = {
        val externalIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
        try {
            startActivity(externalIntent)
        } catch (e: ActivityNotFoundException) {
            LogUtils.logDebug("WhatsNewActivity", "No Intent available to handle action")
        }
    }

    /**
     * Reads each State's value inside this composable, so a change to any of them recomposes the
     * live view. The positional flags and the no-op onPageLoaded are passed through as they stand,
     * and every navigation, cookie, URL and refresh callback is bound to a view model method.
     */
    @Composable
    @Suppress("LongMethod", "ComplexMethod")
    private fun LiveViewDisplayUsingContentLayout(
        contentPadding: PaddingValues,
        currentTocTitle: String,
        layoutDirection: LayoutDirection,
        liveWebViewSettings: State<LiveWebViewSettings?>,
        isTablet: Boolean,
        scrollState: ScrollState,
        isOnline: State<Boolean>,
        webViewData: State<Pair<InkdocViewData?, Any?>?>,
        isLoading: State<Boolean>,
        isDetailOpen: State<Boolean>,
    ) {
        LayoutWithLanguageBasedDirection(layoutDirection) {
            displayLiveView(
                contentPadding,
                liveWebViewSettings.value,
                false,
                isTablet,
                scrollState,
                true,
                isOnline.value,
                layoutDirection,
                webViewData.value,
                currentTocTitle,
                isLoading.value,
                isDetailOpen.value,
                onExhibitSelected = onExhibitSelected,
                onInternalNavigation = viewModel::setExhibitFromInternalNavigation,
                exhibitUrlForSettings = viewModel::getExhibitUrl,
                onNavigateToNewExhibit = viewModel::navigateToNewExhibit,
                cookieForUrl = viewModel::cookieForUrl,
                onPageLoaded = {},
                onExhibitUrlOpened = onExhibitUrlOpened,
                onRefresh = viewModel::refreshToc,
                onDetailOpenChanged = viewModel::setIsDetailOpen
            )
        }
    }

    /**
     * Looks up the analytics event for the INKDOC_EVENT type and the SCREEN_NAME key from the
     * asset-backed data source, then has the application send it to Firebase.
     */
    private fun logScreenView() {
        val application = DalnotixApplication.from(this)
        val dataSource = AnalyticsDataSource.getInstance(assets)
        val params = dataSource.getFirebaseAnalyticsEventWithParams(
            EventTypes.INKDOC_EVENT,
            InkDocEvents.SCREEN_NAME.lookupKey
        )
        application.logFirebaseEventWithParams(params)
    }

    /**
     * Ends the activity outright and does not build an up-navigation intent.
     */
    private fun navigateUp() {
        finish()
    }

    /**
     * Clears the selected exhibit before closing the detail. The toolbar's navigation action and
     * the back handler both call it to return from an exhibit.
     */
    fun onNavigationClicked() {
        viewModel.setSelectedExhibit(null)
        viewModel.setIsDetailOpen(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toc)
        // The bundle is null only on a fresh start, so recreation after rotation or restore does
        // not log a second screen view.
        if (savedInstanceState == null) {
            logScreenView()
        }
        setContent {
            val scrollState = rememberScrollState()
            // Layout direction starts as Ltr and the flags start as false until the LiveData
            // emits. Settings, data and title stay null until then, and the title is later shown
            // as an empty string.
            val layoutDirection by viewModel.layoutDirection.observeAsState(LayoutDirection.Ltr)
            val webViewSettings = viewModel.inkdocWebViewSettings.observeAsState()
            val webViewData = viewModel.inkdocWebviewData.observeAsState()
            val inkDocTitle = viewModel.inkdocTitle.observeAsState()
            val isDetailOpen = viewModel.isDetailOpen.observeAsState(false)
            val isLoading = viewModel.loadingState.observeAsState(false)
            // DeviceInfo.isTablet() is evaluated again on every recomposition, and the remembered
            // State holds the latest result.
            val isTablet by rememberUpdatedState(DeviceInfo.isTablet())
            val networkMonitor =
                DalnotixApplication.from(DalnotixApplication.from(this@WhatsNewActivity)).networkMonitor
            // The connectivity state is remembered across recompositions and provided through
            // LocalConnectivityAppState, so composables below can read it without a parameter.
            val connectivityAppState = rememberConnectivityAppState(networkMonitor)
            // Collection pauses while the lifecycle is below STARTED, and the last value is kept.
            val isOnline = connectivityAppState.isOnline.collectAsStateWithLifecycle()

            CompositionLocalProvider(LocalConnectivityAppState provides connectivityAppState) {
                AppTheme {
                    // Back closes an open detail first, otherwise leaves the screen
                    BackHandler {
                        // A detail is closed only when it is open and the settings carry a
                        // selected exhibit. In every other case back leaves the screen, including
                        // when the settings have not loaded yet.
                        if (webViewSettings.value?.selectedExhibit != null && isDetailOpen.value) {
                            onNavigationClicked()
                        } else {
                            navigateUp()
                        }
                    }
                    // The toolbar receives the selected exhibit and the detail State so it can
                    // show either the detail or the list. Only its navigation and up callbacks do
                    // anything; the rest are no-ops.
                    Scaffold(
                        containerColor = colorResource(R.color.white),
                        topBar = {
                            TocToolbar(
                                false,
                                layoutDirection,
                                webViewSettings.value?.selectedExhibit,
                                isDetailOpen,
                                isOnline.value,
                                {},
                                ::onNavigationClicked,
                                ::navigateUp,
                                {},
                                {},
                                {},
                                0,
                                false,
                                onToggleStateChanged = {},
                                showToggleOptions = false,
                            )
                        }
                    ) { padding ->
                        LiveViewDisplayUsingContentLayout(
                            padding,
                            inkDocTitle.value ?: "",
                            layoutDirection,
                            webViewSettings,
                            isTablet,
                            scrollState,
                            isOnline,
                            webViewData,
                            isLoading,
                            isDetailOpen
                        )
                    }
                }
            }
        }

        val networkConnectivity = viewModel.networkConnectivity
        // Observed with the activity as lifecycle owner, so values arrive only while it is active.
        // Each value launches a new coroutine, and earlier ones are not cancelled, so several
        // initDataSource calls can overlap if connectivity changes quickly. All of them are
        // cancelled when the activity is destroyed.
        networkConnectivity.observe(this) {
            lifecycleScope.launch {
                viewModel.initDataSource(it, applicationContext)
            }
        }
    }
}
