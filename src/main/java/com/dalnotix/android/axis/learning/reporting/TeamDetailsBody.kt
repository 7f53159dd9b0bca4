/*
 * Builds the team details reporting screen in Compose from state and helpers passed in by a
 * TeamDetailsFragment. The constructor only stores references, and the UI is produced when invoke
 * runs inside composition. Each State is read through .value there, so Compose recomposes the
 * screen whenever any of them changes. Most child views get the fragment's reportingViewModel and
 * the current deviceConnected value, which turns parts off while offline. A modal bottom sheet is
 * emitted alongside the Scaffold whenever the bottomSheetShown flag is true.
 */
package com.dalnotix.android.axis.learning.reporting

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.paging.compose.LazyPagingItems
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.DisplayTeamDetailsToggleButtons
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.TeamDetailsReportType
import com.dalnotix.android.axis.learning.TeamDetailsSettingsState
import com.dalnotix.android.axis.learning.reporting.reportingViews.SearchViewInterface
import com.dalnotix.api.Team
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplaySearchView
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayTeamDetails
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayTeamDetailsList
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayFab
import com.dalnotix.android.axis.learning.reporting.reportingViews.TeamDetailsReportingSettings

/**
 * Holds every value the screen needs, so invoke takes no parameters. The opt-in covers the
 * experimental Material 3 SheetState and ModalBottomSheet APIs. The paging items use a star
 * projection because only their snapshot sizes are read here.
 */
@OptIn(ExperimentalMaterial3Api::class)
class TeamDetailsBody (
    private val bottomSheetShown: MutableState<Boolean>,
    private val fragment: TeamDetailsFragment,
    private val sheetState: SheetState,
    private val isPhone: Boolean,
    private val lazyMembersPagingItems: LazyPagingItems<*>,
    private val lazyCoursesPagingItems: LazyPagingItems<*>,
    private val deviceConnected: State<Boolean>,
    private val teamData: State<FieldReportTeamDetailsWithHiddenCompletion>,
    private val isUserManager: State<Boolean>,
    private val selectedTeam: State<Team>,
    private val dueDateEnabled: State<Boolean>,
    private val selectedReportType: State<TeamDetailsReportType>,
    private val context: Context,
    private val englishToggleStrings: Array<String>,
    private val settingOption: State<TeamDetailsSettingsState>,
    private val closeSheet: () -> Unit,
    private val memberSortOption: State<FieldReportSortOption>,
    private val memberFilterOption: State<FieldReportCourseTypeFilter>,
    private val courseSortOption: State<FieldReportSortOption>,
    private val courseFilterOption: State<FieldReportCourseTypeFilter>,
    ) {
    /**
     * Must be called from a composable. The bottom sheet is emitted after the Scaffold as a
     * sibling, not inside the Scaffold's content slot.
     */
    @Composable
    operator fun invoke() {

        // TeamDetailsTopBar(fragment) yields something callable, and the trailing () invokes it
        // inside the topBar slot. The Scaffold's paddingValues go to the Column so the content is
        // not placed under the top bar.
        Scaffold(topBar = { TeamDetailsTopBar(fragment)() },
                content = { paddingValues ->
                    Column(
                        modifier = Modifier.padding(paddingValues),
                        content = {
                            //Offline banner
                            DisplayNoInternetBannerContent(deviceConnected.value)

                            //Team row
                            DisplayTeamDetails(
                                teamData.value,
                                isUserManager.value,
                                fragment.reportingViewModel,
                                TeamManageActions(fragment, selectedTeam),
                                dueDateEnabled.value,
                                deviceConnected.value
                            )
                            //Toggle buttons - User / Course
                            DisplayTeamDetailsToggleButtons(
                                selectedReportType.value,
                                SegmentChangeHandler(context, englishToggleStrings, fragment)
                            )

                            //Search bar
                            if(
                                shouldShowSearchOption(
                                selectedReportType.value.ordinal,
                                lazyMembersPagingItems.itemSnapshotList.size,
                                lazyCoursesPagingItems.itemSnapshotList.size
                            )
                                && selectedReportType.value.ordinal == 1
                            ) {
                                // Shown only when two things hold: shouldShowSearchOption accepts
                                // the current report type together with both snapshot sizes, and
                                // that type's ordinal is exactly 1. Each itemSnapshotList.size is
                                // the currently presented paging snapshot, not necessarily the
                                // full result. The field is disabled and its query callback does
                                // nothing, so a tap is handed to SearchClickNavigation instead.
                                // The hint is chosen from the same ordinal.
                                DisplaySearchView(
                                    searchFieldEnabled = false,
                                    deviceConnected = deviceConnected.value,
                                    searchViewData = object : SearchViewInterface { override fun setSearchQuery(query: String) {} },
                                    onClick = SearchClickNavigation(fragment),
                                    searchHint = getTeamDetailsSearchHint(selectedReportType.value.ordinal),
                                    backgroundColor = R.color.neutral_50,
                                )
                            }

                            //Associated Filter - Sort results
                            TeamDetailsReportingSettings(
                                fragment.reportingViewModel,
                                isPhone,
                                dueDateEnabled.value,
                                enabled = deviceConnected.value
                            )

                            //List
                            DisplayTeamDetailsList(
                                fragment.reportingViewModel,
                                isUserManager.value,
                                dueDateEnabled.value,
                                deviceConnected.value,
                            )
                        }
                    )

                    //Floating action button, only while online
                    if (deviceConnected.value) {
                        // Placed in the content lambda after the Column, not in the Scaffold's
                        // floatingActionButton slot. FabClickHandler wraps the fragment to handle
                        // taps.
                        DisplayFab(
                            fragment.reportingViewModel,
                            fragment.learnerViewModel,
                            isPhone,
                            FabClickHandler(fragment)
                        )
                    }
                })

        // The flag is read during composition, so setting it true adds the sheet on the next
        // recomposition and setting it false removes it.
        if(bottomSheetShown.value) {
            // A dismiss request writes false to the flag, which takes the sheet out of
            // composition. The bottom inset is the fragment's navigationBarHeight, or 0 when that
            // is null. settingOption is passed as the State itself, while the sort, filter and
            // due-date options are passed as their current values. closeSheet lets the content
            // close the sheet from inside.
            ModalBottomSheet(
                onDismissRequest = { bottomSheetShown.value = false },
                containerColor = colorResource(R.color.white),
                windowInsets = WindowInsets(bottom = fragment.navigationBarHeight ?: 0),
                sheetState = sheetState,
                content = {
                    fragment.ShowSheetContent(
                        settingOption,
                        memberSortOption.value,
                        memberFilterOption.value,
                        courseSortOption.value,
                        courseFilterOption.value,
                        dueDateEnabled.value,
                        closeSheet,
                    )
                }
            )
        }
    }
}
