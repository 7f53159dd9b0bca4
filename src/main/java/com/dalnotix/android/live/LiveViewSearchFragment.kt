/*
 * Hosts a Compose search screen inside a fragment and wires it to an activity-scoped
 * InkdocTocViewModel. Paged results and suggestions, screen state, glossary data, search type and
 * keyword are collected from the view model into the composition and passed to
 * LiveViewSearchScreen. User actions come back through callbacks that write to the same view
 * model. Picking an exhibit also navigates to the table of contents. A system back press resets
 * the screen state and search type before popping the back stack.
 */
package com.dalnotix.android.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.navigation.fragment.findNavController
import androidx.paging.compose.collectAsLazyPagingItems
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.axis.learning.viewmodel.InkdocTocViewModel
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.content.SearchIndex
import app.liveview.LiveViewSearchScreen
import app.liveview.LiveSearchScreenState
import app.liveview.GlossaryItemTopBar
import app.liveview.LiveSearchType
import theme.AppTheme

class LiveViewSearchFragment : Fragment() {

    /**
     * Scoped to the activity, so every fragment there that uses activityViewModels with this type
     * gets the same instance; the extras and factory matter only when the instance is first
     * created.
     */
    private val viewModel: InkdocTocViewModel by activityViewModels(
        extrasProducer = {
            // Pass the history id of the launching intent to the view model as default args
            MutableCreationExtras(defaultViewModelCreationExtras).apply {
                // If there is no activity or the intent lacks this extra, no default args are set
                // and the view model gets only the default creation extras.
                activity?.intent?.getStringExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY")
                    ?.let { bundleHistoryId ->
                        set(DEFAULT_ARGS_KEY, bundleOf("bundleHistoryId" to bundleHistoryId))
                    }
            }
        },
        factoryProducer = {
            InkdocTocViewModel.Factory
        }
    )

    /**
     * The exhibit is stored before navigating, so a destination that shares this activity-scoped
     * view model can read it; the action is built with isContentDownloaded set to false.
     */
    private val exhibitSelectedCallback: (String) -> Unit = { exhibitId ->
        viewModel.setSelectedExhibit(exhibitId)
        val action =
            LiveSearchFragmentDirections.actionToToc(isContentDownloaded = false)
        findNavController().navigate(action)
    }

    /**
     * Only records the selection in the view model; no navigation happens here.
     */
    private val glossaryItemSelectedCallback: (SearchIndex.GlossaryTerm) -> Unit = { glossaryItem ->
        viewModel.setSelectedGlossaryItem(glossaryItem)
    }

    /**
     * Passed to the screen as onStartSearch, so the typed keyword goes straight to the view model.
     */
    private val keywordChangedCallback: (String) -> Unit = { keyword ->
        viewModel.setSearchKeyword(keyword)
    }

    /**
     * Shared by the screen, the top bar reset and the back handler, which all write screen state
     * through this one path.
     */
    private val screenStateCallback: (state: LiveSearchScreenState) -> Unit = { state ->
        viewModel.setLiveSearchScreenState(state)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, which can
            // happen while the fragment itself stays on the back stack.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                val searchIndexItems = viewModel.liveSearchResult.collectAsLazyPagingItems()
                val suggestions = viewModel.liveSearchSuggestion.collectAsLazyPagingItems()
                // INITIAL is shown until the LiveData emits a value.
                val liveSearchScreenState by viewModel.liveSearchScreenState
                    .observeAsState(LiveSearchScreenState.INITIAL)
                // Connectivity comes from the application's network monitor; collecting with the
                // lifecycle pauses collection while the view is below STARTED.
                val isOnline = rememberConnectivityAppState(
                    DalnotixApplication.get2(context).networkMonitor
                ).isOnline.collectAsStateWithLifecycle()
                val filteredGlossary by viewModel.filteredGlossary.collectAsState(null)
                val glossaryLoaded by viewModel.glossaryLoaded.observeAsState(false)
                // Kept as a State object rather than unwrapped, because the screen takes the State
                // itself.
                val selectedGlossaryItem = viewModel.selectedGlossaryItem.observeAsState()
                val glossaryMatch by viewModel.glossaryMatch.collectAsState(null)
                val liveSearchType by viewModel.liveSearchType.observeAsState(LiveSearchType.SEARCH)
                val scrollState = rememberScrollState()
                // Also passed as State; the screen gets it as initialValue and the glossary top
                // bar reads its current value.
                val keyword = viewModel.searchKeyword.observeAsState("")

                AppTheme {
                    Scaffold(
                        topBar = {
                            if (liveSearchType == LiveSearchType.GLOSSARY_ITEM) {
                                // In glossary-item mode the current keyword serves as the term
                                // title in the top bar.
                                val glossaryTermName = keyword.value
                                // If the keyword LiveData holds null, no top bar is drawn.
                                if (glossaryTermName != null) {
                                    GlossaryItemTopBar(
                                        item = glossaryTermName,
                                        onResetSearchType = {
                                            viewModel.setLiveSearchType(
                                                LiveSearchType.SEARCH, ""
                                            )
                                            screenStateCallback(LiveSearchScreenState.INITIAL)
                                        }
                                    )
                                }
                            }
                        }
                    ) { padding ->
                        BackHandler {
                            // Screen state and search type are reset before popping the back
                            // stack, so the shared view model does not stay in glossary mode.
                            // Unlike the top bar reset, which passes an empty string, this passes
                            // null.
                            screenStateCallback(LiveSearchScreenState.INITIAL)
                            viewModel.setLiveSearchType(LiveSearchType.SEARCH, null)
                            findNavController().popBackStack()
                        }

                        Column {
                            // The banner sits in the Column outside the Scaffold padding; only the
                            // search screen below it gets the padding.
                            DisplayNoInternetBannerContent(isOnline.value)
                            // The screen's own onBackClick only pops the back stack; the screen
                            // state and search type are reset only by the BackHandler above.
                            LiveViewSearchScreen(
                                modifier = Modifier
                                    .padding(padding)
                                    .fillMaxSize()
                                    .background(MaterialTheme.colorScheme.background),
                                searchType = liveSearchType,
                                initialValue = keyword,
                                searchSuggestions = suggestions,
                                scrollState = scrollState,
                                glossaryItems = filteredGlossary,
                                selectedGlossaryItem = selectedGlossaryItem,
                                showGlossaryButton = glossaryLoaded,
                                onSetSearchType = { type, s ->
                                    viewModel.setLiveSearchType(
                                        type,
                                        s
                                    )
                                },
                                onSearchResultItemClick = exhibitSelectedCallback,
                                onGlossaryItemClick = glossaryItemSelectedCallback,
                                onSetScreenState = screenStateCallback,
                                deviceConnected = isOnline,
                                onBackClick = {
                                    findNavController().popBackStack()
                                },
                                onStartSearch = keywordChangedCallback,
                                glossaryItem = glossaryMatch,
                                screenState = liveSearchScreenState,
                                searchResults = searchIndexItems
                            )
                        }
                    }
                }
            }
        }
    }

}
