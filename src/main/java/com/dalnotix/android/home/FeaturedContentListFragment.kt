/*
 * Shows a paged list of featured content in Compose, with a bottom sheet for sort settings. A view
 * model is built from organisation sort data and the alerts repository. Each composition collects
 * its paging items, sort choice and refresh states into the screen. Tapping an item opens its
 * detail screen unless the item is an external URL. The list reloads on every resume, and again
 * when this back-stack entry's saved state holds a true refresh flag.
 */
package com.dalnotix.android.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.alerts.viewmodel.AllFeaturedContentViewModel
import com.dalnotix.android.axis.alerts.viewmodel.AllFeaturedContentViewModelProviderFactory
import com.dalnotix.android.axis.alerts.viewmodel.NetworkConnectivityViewModel
import com.dalnotix.android.axis.learning.FeaturedContentSortOption
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.compose.WindowSize
import com.dalnotix.android.axis.learning.compose.rememberWindowSizeClass
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.api.FeaturedContent
import com.dalnotix.api.FeaturedContentNavData
import theme.AppTheme

class FeaturedContentListFragment : Fragment() {

    /**
     * Built lazily on first access and scoped to this fragment. It calls requireContext, so it may
     * only be read once the fragment is attached.
     */
    internal val model: AllFeaturedContentViewModel by viewModels {
        val featuredContentSortsLiveData = OrgFeaturesLiveData.get(requireContext())
        val repository = ServiceLocator.instance(requireContext())
            .getRepository(DalnotixRepository.Type.ALERTS)
        AllFeaturedContentViewModelProviderFactory(
            featuredContentSortsLiveData,
            repository as AlertsRepository
        )
    }
    /**
     * Scoped to the activity, so it is the same instance other fragments in the activity get.
     */
    private val alertsViewModel: AlertsViewModel by activityViewModels()
    private val networkConnectivityViewModel: NetworkConnectivityViewModel by activityViewModels()
    /**
     * Assigned on every composition. Reading it before the first composition throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lazyFeaturedContentItems: LazyPagingItems<FeaturedContent>
    /**
     * Stays null when root insets are unavailable in onCreate; it is read only once.
     */
    private var navigationBarHeight: Int? = null

    /**
     * Items whose type matches the external URL type do nothing here. Every other item navigates
     * to the detail screen, passing its noticeId together with the whole item.
     */
    private val onFeaturedContentItemClick: (FeaturedContent) -> Unit = { featuredContentItem ->
        if (featuredContentItem.type != FeaturedContentType.EXTERNAL_URL.type) {
            findNavController().navigate(
                FeaturedContentListFragmentDirections.actionFeaturedContentListFragmentToFeaturedContentFragment(
                    FeaturedContentNavData(
                        featuredContentItem.noticeId,
                        featuredContentItem
                    )
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getRootWindowInsets returns null when the decor view is not attached, which leaves
        // navigationBarHeight null.
        val insets = ViewCompat.getRootWindowInsets(requireActivity().window.decorView)
        navigationBarHeight = insets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the view's lifecycle rather than the fragment's.
            // The view can be destroyed and rebuilt while the fragment lives on the back stack.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val sheetState = rememberModalBottomSheetState(true)
                // rememberSaveable keeps the open or closed state of the sheet across
                // configuration changes.
                val bottomSheetShown = rememberSaveable { mutableStateOf(false) }
                val deviceConnected = networkConnectivityViewModel.isOnline.collectAsStateWithLifecycle()
                val isPhone = requireActivity().rememberWindowSizeClass() == WindowSize.Compact
                lazyFeaturedContentItems = model.allFeaturedContent.collectAsLazyPagingItems()
                val sort = model.featuredContentSort.observeAsState(FeaturedContentSortOption.Newest)
                val viewAllRefreshState = model.viewAllIsRefreshing.collectAsState()
                val isSortExpanded = model.sortExpanded.observeAsState(false)
                // Keyed on the saved state holder, so recompositions reuse one closing lambda
                // instead of creating a new one each time.
                val closeSheet = remember(bottomSheetShown) {
                    {
                        bottomSheetShown.value = false
                    }
                }

                // Each sort-settings event from the model sets the flag that shows the sheet.
                model.handleSortSettingsEvent.observe(viewLifecycleOwner, EventObserver {
                    bottomSheetShown.value = true
                })

                // Gets the sheet flag, the closing lambda and a pop-back action, so back handling
                // can depend on whether the sheet is open.
                BottomSheetBackHandler(bottomSheetShown.value, closeSheet) {
                    findNavController().popBackStack()
                }

                AppTheme {
                    BottomSheetWithContent(
                        model,
                        onFeaturedContentItemClick,
                        { findNavController().popBackStack() },
                        sheetState,
                        sort.value,
                        closeSheet,
                        lazyFeaturedContentItems,
                        viewAllRefreshState.value,
                        isSortExpanded.value,
                        deviceConnected,
                        isPhone,
                        bottomSheetShown.value,
                        navigationBarHeight
                    )
                }
            }
        }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from the detail screen, so the list reloads each
        // time the fragment comes to the front.
        model.refreshAllContentList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The handle belongs to this fragment's own back-stack entry, where another destination
        // can leave the refresh flag before navigating back. Nothing is observed if there is no
        // current entry.
        findNavController().currentBackStackEntry?.savedStateHandle?.let {
            val shouldRefreshList = it.getLiveData<Boolean>(SHOULD_REFRESH_FEATURED_CONTENT_LIST)
            shouldRefreshList
                .observe(viewLifecycleOwner) { shouldRefreshLatestNotices ->
                    if (shouldRefreshLatestNotices) {
                        // Refreshes the activity-scoped sorted list as well as this fragment's
                        // paged list.
                        alertsViewModel.getSortedFeaturedContent()
                        //Updates allContent list
                        model.refreshAllContentList()
                        // Setting the flag back to false stops the same value from starting
                        // another refresh when the LiveData is observed again, for example after
                        // the view is recreated.
                        shouldRefreshList.value = false
                    }
                }
        }
    }
}
