/*
 * Shows summary and FAQ content for one bundle history entry as Compose content hosted in a
 * fragment. Navigation arguments are copied into the view model's default arguments when it is
 * created. The view model's flows are collected into state and passed to AskDalnotixSummaryScreen,
 * which sends tab selections and back presses back through callbacks. Once the view exists, a
 * connection monitor feeds the view model's connection status, and each true status starts the
 * initial load.
 */
package com.dalnotix.android.ask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.AskDalnotixSummaryScreen
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LocalConnectivityAppState
import com.dalnotix.android.axis.ConnectionStateMonitor
import com.dalnotix.android.axis.rememberConnectivityAppState
import app.ask.AskDalnotixSummaryFragmentArgs
import androidx.compose.material3.SnackbarHostState
import theme.Dimensions

class AskDalnotixSummaryFragment : Fragment() {
    /**
     * Despite its name, this delegate holds the navigation arguments, not a view model, and it is
     * read lazily from the fragment's arguments.
     */
    private val summaryViewModel: AskDalnotixSummaryFragmentArgs by navArgs()
    /**
     * The extras producer runs only when the view model is first created, so the arguments are
     * copied once, and a view model kept across configuration changes keeps that first copy.
     */
    private val askViewModel: AskDalnotixViewModel by viewModels(
        extrasProducer = {
            MutableCreationExtras(defaultViewModelCreationExtras).apply {
                // The view model reads the navigation arguments from its SavedStateHandle.
                set(
                    DEFAULT_ARGS_KEY,
                    bundleOf().apply {
                        // These key strings must match the names the view model looks up, or it
                        // finds no value for them.
                        putString("bundleHistoryId", summaryViewModel.summaryBundleHistoryId)
                        putParcelable("summaryType", summaryViewModel.summaryType)
                        putBoolean("showFAQ", summaryViewModel.showFAQ)
                        putParcelable("askDalnotixData", summaryViewModel.askDalnotixData)
                    }
                )
            }
        },
        factoryProducer = { AskDalnotixViewModel.viewModelFactory }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val composeView = ComposeView(requireContext())
        // This ties the composition to the fragment's view, so it is disposed when the view is
        // destroyed even while the fragment remains on the back stack.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            val application = DalnotixApplication.from(DalnotixApplication.from(composeView.context))
            val monitor = application.networkMonitor
            val appState = rememberConnectivityAppState(monitor)
            val onlineState = appState.isOnline.collectAsStateWithLifecycle()
            val summaryType = summaryViewModel.summaryType
            // Collection follows the view lifecycle, so it pauses while the view is not started,
            // and the screen gets the latest value when collection resumes.
            val selectedTab = askViewModel.selectTabFlow.collectAsStateWithLifecycle()
            val faqsFlow = askViewModel.faqsFlow.collectAsStateWithLifecycle()
            val summaryFlow = askViewModel.summaryFlow.collectAsStateWithLifecycle()
            val faqsLoadingFlow = askViewModel.faqsLoadingFlow.collectAsStateWithLifecycle()
            val summaryLoadingFlow = askViewModel.summaryLoadingFlow.collectAsStateWithLifecycle()
            val summaryErrorFlow = askViewModel.summaryErrorFlow.collectAsStateWithLifecycle()
            val faqsErrorFlow = askViewModel.faqsErrorFlow.collectAsStateWithLifecycle()
            // remember keeps one snackbar state across recompositions, so a snackbar being shown
            // is not lost.
            val snackbarHostState =
                remember { SnackbarHostState() }
            val connectivityState =
                LocalConnectivityAppState provides appState
            CompositionLocalProvider(connectivityState) {
                AskDalnotixSummaryScreen(
                    summaryType,
                    summaryFlow.value,
                    faqsFlow.value,
                    Dimensions.horizontalPadding,
                    onlineState.value,
                    selectedTab.value,
                    faqsLoadingFlow.value,
                    summaryLoadingFlow.value,
                    summaryErrorFlow.value,
                    faqsErrorFlow.value,
                    snackbarHostState,
                    summaryViewModel.askDalnotixData,
                    { askViewModel.selectTab(it) },
                    {
                        // popBackStack returns false when there is nothing to pop, and in that
                        // case the whole activity is finished so that back still leaves the
                        // screen.
                        val success =
                            this@AskDalnotixSummaryFragment.findNavController()
                                .popBackStack()
                        if (!success) {
                            activity?.finish()
                        }
                    },
                )
            }
        }
        return composeView
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, and null
        // readings are skipped so the view model only receives a known state.
        ConnectionStateMonitor(requireContext())
            .apply {
            observe(viewLifecycleOwner) {
                if (it != null) {
                    askViewModel.setInternetConnection(it)
                }
            }
        }
        // Listen for internet connection changes and load initial data as soon as we're connected.
        this.askViewModel.internetConnection.observe(viewLifecycleOwner) {
            if (it!!) {
                // This runs for every true value delivered, including after a reconnect and when a
                // recreated view receives the stored value again.
                askViewModel.loadInitialData()
            }
        }
    }
}
