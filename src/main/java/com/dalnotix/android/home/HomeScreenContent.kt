/*
 * A composable lambda that lays out the home screen inside the given padding: an offline banner,
 * the main HomeScreen, and a modal team picker sheet. Every State it holds is read through .value
 * during composition, so Compose recomposes this content when any of them changes. Most click
 * handlers are passed straight from the fragment. The sheet exists only while bottomSheetShown is
 * true, and openSheet and closeSheet are the callbacks used to open and close it.
 */
package com.dalnotix.android.home

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.forms.room.TeamsData
import com.dalnotix.android.home.firestoreDatabase.LastReadInkdocs
import com.dalnotix.api.FeaturedContent

/**
 * The opt-in is needed because ModalBottomSheet and SheetState are experimental Material 3 APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class HomeScreenContent(
    private val padding: PaddingValues,
    private val fragment: HomeFragment,
    private val openSheet: () -> Unit,
    private val bottomSheetShown: MutableState<Boolean>,
    private val closeSheet: () -> Unit,
    private val sheetState: SheetState,
    private val deviceConnected: State<Boolean>,
    private val dueDateEnabled: State<Boolean>,
    private val shouldShowAlertsSection: State<Boolean>,
    private val featuredContentState: State<FeaturedContentState>,
    private val userGreetingMessage: State<String?>,
    private val alertsList: State<List<HomeAlert>?>,
    private val myCoursesSectionState: State<MyCoursesSectionState>,
    private val featuredContentList: State<List<FeaturedContent>>,
    private val liveViewEnabled: State<Boolean>,
    private val featuredContentTitle: State<String?>,
    private val inkDocData: State<LastReadInkdocs?>,
    private val workFlowsItems: State<List<FormSummary>>,
    private val workFlowsEnabled: State<Boolean>,
    private val formInstances: State<Boolean?>,
    private val workFlowsTeams: State<List<TeamsData>>,
    private val selectedTeam: State<String?>,
    private val launcher: ActivityResultLauncher<Intent>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Padding from the caller is applied once here, so both the banner and the home screen sit
        // inside it.
        Column(
            modifier = Modifier.padding(paddingValues = this@HomeScreenContent.padding)
        ) {
            // The banner takes the raw connectivity flag, and the same flag is passed to
            // HomeScreen further down.
            DisplayNoInternetBannerContent(this@HomeScreenContent.deviceConnected.value)
            // When no inkdoc data has been loaded yet, an empty list is passed, so HomeScreen
            // never receives null.
            val listInkdocs = this@HomeScreenContent.inkDocData.value?.inkdocs ?: emptyList()

            // Arguments are positional, so their order must match HomeScreen's parameters exactly.
            // alertsList must be non-null here, or the !! throws a NullPointerException during
            // composition. Only the alert handler is wrapped in a lambda, which adds the launcher
            // to each call.
            HomeScreen(
                this@HomeScreenContent.dueDateEnabled.value,
                this@HomeScreenContent.shouldShowAlertsSection.value,
                this@HomeScreenContent.featuredContentState.value,
                this@HomeScreenContent.userGreetingMessage.value.toString(),
                this@HomeScreenContent.alertsList.value!!,
                this@HomeScreenContent.myCoursesSectionState.value,
                this@HomeScreenContent.featuredContentList.value,
                listInkdocs,
                this@HomeScreenContent.liveViewEnabled.value,
                this@HomeScreenContent.featuredContentTitle.value,
                this@HomeScreenContent.fragment.onSeeAllAlertsClick,
                this@HomeScreenContent.fragment.onSeeAllMyCoursesClick,
                this@HomeScreenContent.fragment.onSeeAllFeaturedContentClick,
                this@HomeScreenContent.fragment.onSeeAllInkdocClick,
                this@HomeScreenContent.fragment.onSeeAllWorkflowsClick,
                this@HomeScreenContent.fragment.onNewWorkflowsClick,
                this@HomeScreenContent.fragment.onWorkflowsItemClick,
                { alertItem: HomeAlert ->
                    this@HomeScreenContent.fragment.onAlertItemClick(alertItem, this@HomeScreenContent.launcher)
                },
                this@HomeScreenContent.fragment.onMyCourseItemClick,
                this@HomeScreenContent.fragment.onFeaturedContentItemClick,
                this@HomeScreenContent.fragment.onInkdocItemClick,
                this@HomeScreenContent.fragment.onInkdocFavoriteClick,
                this@HomeScreenContent.fragment.onSearchBarClick,
                this@HomeScreenContent.fragment.homeViewModel.getImageLoader(),
                this@HomeScreenContent.deviceConnected.value,
                this@HomeScreenContent.workFlowsItems.value,
                this@HomeScreenContent.workFlowsEnabled.value,
                this@HomeScreenContent.formInstances.value,
                this@HomeScreenContent.workFlowsTeams.value,
                this@HomeScreenContent.selectedTeam.value,
                this@HomeScreenContent.openSheet
            )
            // Team picker sheet, kept clear of the navigation bar
            if (this@HomeScreenContent.bottomSheetShown.value) {
                // The sheet is composed only while the flag is true. Dismissing it calls
                // closeSheet, which has to clear the flag, or the sheet stays composed. The bottom
                // inset is the fragment's navigation bar height, or zero when that height is null.
                ModalBottomSheet(
                    onDismissRequest = { this@HomeScreenContent.closeSheet() },
                    sheetState = this@HomeScreenContent.sheetState,
                    containerColor = colorResource(R.color.white),
                    windowInsets = WindowInsets(bottom = this@HomeScreenContent.fragment.navigationBarHeight ?: 0)
                ) {
                    // selectedTeam must be non-null whenever the sheet is open, since the !!
                    // throws otherwise. closeSheet is passed on so the sheet content can close the
                    // sheet itself.
                    this@HomeScreenContent.fragment.ShowSheetContent(
                        this@HomeScreenContent.workFlowsTeams.value,
                        this@HomeScreenContent.selectedTeam.value!!,
                        this@HomeScreenContent.closeSheet
                    )
                }
            }
        }
    }
}
