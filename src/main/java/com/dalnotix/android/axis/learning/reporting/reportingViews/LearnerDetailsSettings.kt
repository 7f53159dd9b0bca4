/*
 * Builds the sort and filter controls for the learner details report and passes them to
 * ReportingSettings as two composable slots. Each control reads its selected option and its
 * menu-expanded flag from LiveData on LearnerDetailsViewModel through observeAsState, so it
 * recomposes when the view model changes them. Picking an option first logs an analytics event
 * that pairs the new choice with the other control's current value, then hands the choice to the
 * view model.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalContext

import com.dalnotix.android.axis.analytics.ManageTeamsEvents
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.compose.FilterTypeSetting
import com.dalnotix.android.axis.learning.compose.SortOrderSetting
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFilters
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFiltersWithoutDueDate
import com.dalnotix.android.axis.learning.fieldReportPastDueFilters
import com.dalnotix.android.axis.learning.learnerDetailsSortOptions
import com.dalnotix.android.axis.learning.learnerDetailsSortOptionsWithoutDueDate
import com.dalnotix.android.axis.learning.reporting.BottomSheetType
import com.dalnotix.android.axis.learning.reporting.LearnerDetailsViewModel

@Composable
fun LearnerDetailsSettings(
    learnerDetailsViewModel: LearnerDetailsViewModel,
    isPhone: Boolean,
    showDueItems: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean,
    openSheet: (BottomSheetType) -> Unit,
) {

    // Both slots get the same dueDateEnabled, isPhone and enabled values, so the sort and filter
    // controls are enabled or disabled together.
    ReportingSettings(
        sortOptionSettings = {
            LearnerSortSettings(dueDateEnabled, learnerDetailsViewModel, isPhone, enabled, openSheet)
        },
        filterSettings = {
            LearnerFilterSettings(dueDateEnabled, learnerDetailsViewModel, showDueItems, isPhone, enabled, openSheet)
        },
        isPhone = isPhone,
    )
}

/**
 * Shows the course filter menu; the sort option map is built here only to go into the analytics
 * event, not to be drawn.
 */
@Composable
private fun LearnerFilterSettings(
    dueDateEnabled: Boolean,
    model: LearnerDetailsViewModel,
    showDueItems: Boolean,
    isPhone: Boolean,
    enabled: Boolean,
    openSheet: (BottomSheetType) -> Unit,
) {
    // Choose the available sort options based on whether Due Date is enabled
    val sortOptions: Map<FieldReportSortOption, Int> = when (dueDateEnabled) {
        true -> {
            learnerDetailsSortOptions
        }
        false -> {
            learnerDetailsSortOptionsWithoutDueDate
        }
    }

    // Until the LiveData emits, the menu shows ActiveCourses as selected and starts collapsed.
    val filterOption by model.learnerDetailsFilterOption.observeAsState(FieldReportCourseTypeFilter.ActiveCourses)
    val filterExpanded by model.learnerDetailsFilterExpanded.observeAsState(false)
    val context = LocalContext.current
    // Due items with due dates enabled give the past-due filters, and due dates enabled without
    // due items give the course-type filters. When due dates are disabled, the list without due
    // date is used whatever showDueItems is.
    val filterOptionsToShow = when {
        (showDueItems && dueDateEnabled) -> {
            fieldReportPastDueFilters
        }
        (!showDueItems && dueDateEnabled) -> {
            fieldReportCourseTypeFilters
        }
        else -> {
            fieldReportCourseTypeFiltersWithoutDueDate
        }
    }

    // onFilterSelected logs before it updates the view model, so the event records the current
    // sort option with the new filter; the !! needs learnerDetailsSortOption to hold a value at
    // that moment.
    FilterTypeSetting(
        selectedFilter = filterOption,
        filterOptions = filterOptionsToShow.toTypedArray(),
        isPhone = isPhone,
        expanded = filterExpanded,
        enabled = enabled,
        onFilterMenuStateUpdate = model::onLearnerDetailsFilterMenuStateUpdate,
        showFilterSettings = { openSheet(BottomSheetType.FILTER_OPTIONS) },
        onFilterSelected = {
            val sortFilterFeature = Pair(
                sortOptions,
                ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_MEMBERS_MEMBER_SORT_FILTER_OPTION,
            )
            logSortFilterOptionEvent(context, sortFilterFeature, model.learnerDetailsSortOption.value!!, it)
            model.learnerFilterOptionSelected(it)
        },
    )
}

/**
 * Shows the sort menu, whose options depend only on dueDateEnabled; showDueItems plays no part
 * here.
 */
@Composable
private fun LearnerSortSettings(
    dueDateEnabled: Boolean,
    viewModel: LearnerDetailsViewModel,
    isPhone: Boolean,
    enabled: Boolean,
    openSheet: (BottomSheetType) -> Unit,
) {
    // Choose the available sort options based on whether Due Date is enabled
    val sortOptions: Map<FieldReportSortOption, Int> = when (dueDateEnabled) {
        true -> {
            learnerDetailsSortOptions
        }
        false -> {
            learnerDetailsSortOptionsWithoutDueDate
        }
    }

    // ASCENDING_BY_COMPLETION is shown only until the view model's LiveData holds a value.
    val option by viewModel.learnerDetailsSortOption.observeAsState(FieldReportSortOption.ASCENDING_BY_COMPLETION)
    val expanded by viewModel.learnerDetailsSortExpanded.observeAsState(false)
    val context = LocalContext.current
    // On selection the event pairs the new sort option with the current filter, which must be
    // non-null, and only then is learnerSortOptionSelected called.
    SortOrderSetting(
        selectedOption = option,
        sortOptions = sortOptions,
        isPhone = isPhone,
        expanded = expanded,
        enabled = enabled,
        onSortMenuStateUpdate = viewModel::onLearnerDetailsSortMenuStateUpdate,
        onSortOptionSelected = {
            val sortFilterFeature = Pair(
                sortOptions,
                ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_MEMBERS_MEMBER_SORT_FILTER_OPTION,
            )
            logSortFilterOptionEvent(context, sortFilterFeature, it, viewModel.learnerDetailsFilterOption.value!!)
            viewModel.learnerSortOptionSelected(it)
        },
        showSortSettings = { openSheet(BottomSheetType.SORT_OPTIONS) },
    )
}
