/*
 * Renders the option lists for a reporting screen, each as a top-aligned Column of rows. Each list
 * gets the current choice from the caller and reports taps through onSelect without keeping any
 * selection of its own, so the check mark moves only when the caller passes the new value back in.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.compose.CheckableOption
import com.dalnotix.android.axis.learning.reporting.ManagerActionMoreOption
import com.dalnotix.android.axis.learning.reporting.MoreOptions
import com.dalnotix.android.axis.learning.reporting.MoreOptionsWithMarkComplete

@Composable
fun ShowFilterOptions(
    filterOption: FieldReportCourseTypeFilter,
    filterOptions: Array<FieldReportCourseTypeFilter>,
    onSelect: (filterOption: FieldReportCourseTypeFilter) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A row is checked when its option equals filterOption, so if filterOption is not in the
        // array, no row shows as checked.
        filterOptions.forEach { option ->
            CheckableOption(
                sortTypeStringId = option.stringId,
                selected = filterOption == option,
                onClick = { onSelect(option) }
            )
            // A divider follows every row, the last one included.
            Divider(
                thickness = 1.dp,
                color = colorResource(id = R.color.neutral_300)
            )
        }
    }
}

@Composable
fun ShowMoreOptions(isPhone:Boolean, shouldShowMarkComplete : Boolean = false, onSelect: (option: ManagerActionMoreOption) -> Unit) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The flag only picks which map of options to show.
        val moreOptions = if(shouldShowMarkComplete){
          MoreOptionsWithMarkComplete
        }else{
            MoreOptions
        }

        // Rows follow the map's key order, and the index is ignored; each label id is read back
        // from the same map with the row's own key.
        moreOptions.keys.forEachIndexed { _, option ->
            MoreOptionsView(moreTypeStringId = moreOptions[option]!!, isPhone = isPhone, onClick = { onSelect(option) })
        }
    }
}

@Composable
fun ShowSortOptions(
    sortOption: FieldReportSortOption,
    sortOptions: Map<FieldReportSortOption, Int>,
    onSelect: (filterOption: FieldReportSortOption) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each entry's value is the label's string id and its key is the option; unlike the filter
        // list, these rows have no dividers.
        sortOptions.entries.forEachIndexed { _, option ->
            CheckableOption(
                sortTypeStringId = option.value,
                selected = sortOption == option.key,
                onClick = { onSelect(option.key) }
            )
        }
    }
}
