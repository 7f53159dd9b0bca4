/*
 * Hosts a Compose notebook screen inside a fragment, backed by a view model shared with the whole
 * activity. The view model is created with the activity intent's bundle history id as its default
 * arguments. The composition observes the date-sorted notes, the notebook data source's load state
 * and the device's connectivity, then shows an offline banner above the list. Tapping a note
 * stores the detail-open flag, the exhibit and the note on the shared view model, then navigates
 * to the toc fragment with isContentDownloaded set to false. Because the view model is
 * activity-scoped, those stored selections outlive this fragment.
 */
package com.dalnotix.android.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.navigation.fragment.findNavController
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.axis.learning.viewmodel.InkdocTocViewModel
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.withShadow
import app.liveview.LiveViewNotebookScreen
import theme.AppTheme

class LiveViewNotebookFragment : Fragment() {
    /**
     * Scoped to the activity, so fragments in it asking for this type share one instance. The
     * extras only take effect when the factory first creates it; after that the cached instance is
     * returned as is.
     */
    private val viewModel: InkdocTocViewModel by activityViewModels(
        extrasProducer = {
            val extras = MutableCreationExtras(defaultViewModelCreationExtras)
            // The bundle history id reaches the view model as its default arguments.
            activity?.intent?.getStringExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY")?.let {
                // If the intent lacks this extra, no default arguments are added and the factory
                // gets the default extras unchanged.
                extras[DEFAULT_ARGS_KEY] = bundleOf("bundleHistoryId" to it)
            }
            extras
        },
        factoryProducer = { InkdocTocViewModel.Factory }
    )

    /**
     * The opt-in is required because TopAppBar and its defaults are experimental Material 3 API.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contextWithTheme = requireContext()
        return ComposeView(contextWithTheme).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, so it
            // doesn't outlive the view while the fragment sits on the back stack.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // With no initial value this is null until the LiveData emits, so the screen must
                // handle a null list on its first frame.
                val notesSortedByDate by viewModel.dateSortedItems.observeAsState()
                // Kept as a State rather than delegated; its value is read during composition when
                // the screen is built, so changes still trigger recomposition.
                val networkLiveData = viewModel.liveViewNotebookDataSource.loadState.observeAsState()
                val networkMonitor = DalnotixApplication.get2(context).networkMonitor
                // Connectivity is collected only while the lifecycle is at least started, and the
                // banner updates from it.
                val isOnline by rememberConnectivityAppState(networkMonitor).isOnline.collectAsStateWithLifecycle()
                AppTheme {
                    Scaffold(
                        topBar = {
                            TopAppBar(
                                title = { Text(text = stringResource(id = R.string.live_notebook_fragment_label)) },
                                modifier = Modifier.withShadow(),
                                navigationIcon = {
                                    IconButton(onClick = { findNavController().navigateUp() }) {
                                        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
                                    }
                                },
                                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
                            )
                        }
                    ) { padding ->
                        BackHandler { findNavController().navigateUp() }
                        // The banner comes first, so when it shows it pushes the notebook list
                        // down.
                        Column {
                            DisplayNoInternetBannerContent(isOnline)

                            LiveViewNotebookScreen(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(padding),
                                list = notesSortedByDate,
                                networkState = networkLiveData.value,
                                onNotebookItemClick = noteSelectedHandler
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Kept as a property so every recomposition passes the same lambda instance. The three
     * selections are set before navigating, so they are already on the shared view model when the
     * toc fragment opens.
     */
    private val noteSelectedHandler = { exhibitId: String, noteId: String ->
        viewModel.setIsDetailOpen(true)
        viewModel.setSelectedExhibit(exhibitId)
        viewModel.setSelectedNote(noteId)
        findNavController().navigate(LiveViewNotebookFragmentDirections.actionToToc(false))
    }
}
