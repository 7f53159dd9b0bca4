/*
 * Shows one featured content item in Compose, with a title bar, a body, loading and error views,
 * and an exhibit view within it. onCreateView first builds the FeaturedContentViewModel from the
 * navigation argument. It then composes the screen from the model's LiveData and the
 * activity-scoped online flow, passing model methods down as callbacks. Back from the toolbar or
 * the system first clears a selected exhibit and only then leaves the screen. A successful
 * mark-as-read tells the previous back stack entry to refresh its list.
 */
package com.dalnotix.android.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.liveview.InkdocViewData
import device.DeviceInfo
import theme.AppTheme
import com.dalnotix.android.AppServices
import com.dalnotix.android.LinkActivity
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.Status
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.android.axis.alerts.viewmodel.NetworkConnectivityViewModel
import com.dalnotix.android.axis.learning.compose.UhOhError
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.viewmodel.FeaturedContentViewModel
import com.dalnotix.android.axis.learning.viewmodel.FeaturedContentViewModelProviderFactory
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.UriUtils
import com.dalnotix.api.FeaturedContent
import com.dalnotix.api.FeaturedContentNavData
import com.dalnotix.api.InkdocLinkUrlData

class FeaturedContentFragment : Fragment() {
    /**
     * Activity-scoped, so the online flag is shared with other fragments of the same activity.
     */
    private val networkConnectivityViewModel: NetworkConnectivityViewModel by activityViewModels()
    private val navigationArgs: FeaturedContentFragmentArgs by navArgs()
    /**
     * Set only by initialize, which onCreateView calls before anything reads it; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var model: FeaturedContentViewModel
    private val app = AppServices.getInstance()
    /**
     * Read once when the fragment object is created, and falls back to an empty string if
     * apiContext or its site is null.
     */
    private val slug: String = app.apiContext?.site?.slug ?: ""

    /**
     * Opens a tapped link. A page URI for this slug goes to LinkActivity when its book is in the
     * library, and otherwise shows a long toast; any other URI goes out as ACTION_VIEW.
     */
    private val viewExternalLink: (String) -> Unit = {
        val url = Uri.parse(it)
        if (UriUtils.isPageUri(slug, url)) {
            // Needs at least three path segments: a path /a/b/978/c gives segments [a, b, 978, c]
            // and ISBN 978.
            val isbn = url.pathSegments[2]
            if (model.inkdocExistsInLibrary(isbn)) {
                val intentBook = Intent(activity, LinkActivity::class.java).apply {
                    putExtra("com.dalnotix.android.DISPLAY_URL", url.toString())
                }
                activity?.startActivity(intentBook)
            } else {
                activity?.let { activity ->
                    Toast.makeText(
                        activity, activity.resources.getString(R.string.unavailable_book),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        } else {
            val intent = Intent(Intent.ACTION_VIEW, url)
            // If no app can handle the URI, ActivityNotFoundException is caught and only logged,
            // so the tap shows nothing.
            try {
                activity?.startActivity(intent)
            } catch (e: android.content.ActivityNotFoundException) {
                LogUtils.logDebug("TocFragment", "No Intent available to handle action")
            }
        }
    }

    private fun getSelectedExhibitUrl(exhibitId: String): String {
        return model.getExhibitUrl(slug, exhibitId)
    }

    fun getSlug(): String {
        return slug
    }

    /**
     * Back works in two steps: with an exhibit selected it only clears the selection, returning to
     * the content; with none selected it pops this screen. The toolbar and system back both route
     * here.
     */
    private fun handleBackNavigation(selectedExhibit: String?) {
        if (selectedExhibit == null) {
            findNavController().navigateUp()
        } else {
            model.setSelectedExhibitId(null)
        }
    }

    /**
     * Chooses the body. It shows the content once featuredContent is non-null, and a loading view
     * while it is null and the state is LOADING. It shows UhOhError when featuredContent is null
     * and the state is anything but LOADED, a null state included. Null content with a LOADED
     * state leaves the body empty.
     */
    @Composable
    fun DisplayContent(
        deviceConnected: Boolean, featuredContent: FeaturedContent?, scrollState: ScrollState,
        inkdocViewData: InkdocViewData?, selectedExhibit: String?, viewExternalLink: (String) -> Unit,
        isPhone: Boolean, isEnabled: Boolean, inkdocExistsInLibrary: Boolean,
        featuredContentNetworkState: NetworkState?, inkdocUrlData: InkdocLinkUrlData?,
    ) {
        Scaffold(
            topBar = {
                val title = featuredContent?.let {
                    it.displayTitle(
                        resources, inkdocExistsInLibrary, it.title,
                        inkdocUrlData
                    )
                }
                FeaturedContentToolBar(
                    title = title,
                    isExhibitSelected = selectedExhibit != null,
                    handleNavigation = { handleBackNavigation(selectedExhibit) }
                )
            },
            containerColor = colorResource(id = R.color.white),
            content = { paddingValues ->
                if (featuredContent != null) {
                    // Model methods go down as function references, so marking, cookie lookup and
                    // exhibit selection act on this fragment's model.
                    DisplayFeaturedContentData(
                        paddingValues, deviceConnected, featuredContent,
                        inkdocUrlData, scrollState,
                        inkdocViewData, selectedExhibit,
                        ::getSelectedExhibitUrl,
                        viewExternalLink, isPhone, isEnabled,
                        model::markAsRead, model::cookieForUrl,
                        model::setSelectedExhibitId, inkdocExistsInLibrary
                    )
                } else if (featuredContentNetworkState == NetworkState.LOADING) {
                    DisplayLoadingView()
                } else if (featuredContentNetworkState != NetworkState.LOADED) {
                    UhOhError()
                }
            }
        )
    }

    /**
     * ViewModelProvider keeps one model per fragment, so after a configuration change the existing
     * instance is returned and this nav data is not applied again.
     */
    fun initialize(featuredContentNavData: FeaturedContentNavData) {
        // The ALERTS repository must be an AlertsRepository, or the cast throws
        // ClassCastException.
        val alertsRepository = ServiceLocator.instance(requireContext())
            .getRepository(DalnotixRepository.Type.ALERTS) as AlertsRepository
        val factory = FeaturedContentViewModelProviderFactory(
            featuredContentNavData,
            alertsRepository
        )
        model = ViewModelProvider(this, factory)[FeaturedContentViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must run first, because setContent and onViewCreated both read model.
        initialize(navigationArgs.featuredContent)
        return ComposeView(requireContext()).apply {
            // Disposes the composition with the fragment's view lifecycle, not the fragment's own,
            // so it ends when the view is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val scrollState = rememberScrollState()
                val deviceConnected by networkConnectivityViewModel.isOnline
                    .collectAsStateWithLifecycle()
                // Kept as a State rather than a delegate so it can be the remember key and be read
                // inside derivedStateOf.
                val markedRead = model.isRead.observeAsState(false)
                val markedReadNetworkState by model.markedReadNetworkState.observeAsState()
                val isPhone = DeviceInfo.deviceIsPhone()
                val inkdocExistsInLibrary = model.inkdocExistsInLibrary()
                val featuredContent by model.featuredContentItem.observeAsState(null)
                // Enabled only while the item has no lastReadAt, is not marked read and no mark-as-read request is running
                val isEnabled by remember(markedRead) {
                    // Tracks reads of featuredContent, markedRead and markedReadNetworkState. For
                    // example, lastReadAt null, markedRead false and status RUNNING give false.
                    derivedStateOf {
                        featuredContent?.lastReadAt == null &&
                                markedRead.value.not()
                                && markedReadNetworkState?.status != Status.RUNNING
                    }
                }
                // Null until featuredContent loads; only then is the inkdoc view data observed.
                val inkdocViewData =
                    featuredContent?.let {
                        model.getInkdocViewData().observeAsState()
                    }
                val inkdocUrlData by model.inkdocUrlData.observeAsState()
                val selectedExhibit by model.selectedExhibit.observeAsState(null)
                val featuredContentNetworkState by model.fetchFeaturedContentItemState.observeAsState()

                AppTheme {
                    // Overrides the system back press while composed, using the same two-step rule
                    // as the toolbar.
                    BackHandler {
                        handleBackNavigation(selectedExhibit)
                    }
                    DisplayContent(
                        deviceConnected = deviceConnected,
                        featuredContent = featuredContent,
                        scrollState = scrollState,
                        inkdocViewData = inkdocViewData?.value,
                        selectedExhibit = selectedExhibit,
                        viewExternalLink = viewExternalLink,
                        isPhone = isPhone,
                        isEnabled = isEnabled,
                        inkdocExistsInLibrary = inkdocExistsInLibrary,
                        featuredContentNetworkState = featuredContentNetworkState,
                        inkdocUrlData = inkdocUrlData
                    )
                }
            }
        }
    }

    /**
     * Observed with viewLifecycleOwner, so the observer goes away with each view and is added
     * again for a new one.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val featuredContentMarkedReadData = model.markedReadNetworkState
        featuredContentMarkedReadData.observe(viewLifecycleOwner, Observer {
            // Other statuses are ignored, and with no previous entry nothing is written.
            if (it.status == Status.SUCCESS) {
                // Ask the previous screen to refresh its featured content list
                findNavController().previousBackStackEntry?.savedStateHandle?.set(
                    SHOULD_REFRESH_FEATURED_CONTENT_LIST,
                    true
                )
            }
        })
    }
}

/**
 * Key under which true is written to the previous entry's SavedStateHandle; any reader must use
 * this same key.
 */
const val SHOULD_REFRESH_FEATURED_CONTENT_LIST = "should_refresh_fc_list"
