/*
 * Builds the field-reporting UI: learner assignment rows, team and course cards, paged lists of
 * those cards, a full-screen error message, and the filter and sort controls. Each card tints its
 * progress bar and completed-count text with the colour that getProgressColor picks from the
 * completion percentage. Team and course content sits in a white Material3 Card, and a PastDueCard
 * strip is added below it when due dates are on. The two list composables feed LazyPagingItems
 * into LazyColumns that build one card per item. The filter and sort controls branch on isPhone:
 * on a phone a tap only calls the given show-settings callback, while on other devices a
 * DropdownMenu opens, and the caller holds its open state.
 */
package com.dalnotix.android.axis.learning.compose

import android.graphics.Color.parseColor
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.items
import androidx.paging.compose.itemsIndexed
import com.dalnotix.android.axis.LinearProgressIndicatorView
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.courseSortOptions
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFilters
import com.dalnotix.android.axis.learning.teamSortOptions
import com.dalnotix.android.axis.learning.reporting.FieldReportTeamDetailsWithHiddenCompletion
import com.dalnotix.android.axis.learning.reporting.getProgressColor
import com.dalnotix.android.axis.learning.reporting.signOffState
import com.dalnotix.android.axis.learning.reporting.reportingViews.AssignmentStatus
import com.dalnotix.android.axis.learning.reporting.reportingViews.PastDueCard
import com.dalnotix.android.axis.learning.repository.AssignmentCardData
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.api.FieldReportCourseDetails

/**
 * Emits several sibling rows and texts with no container of its own, so the caller must place it
 * in a vertical parent such as a Column, as the preview does. The content slot goes in a Box at
 * the end of the learner-name row, opposite the name. The bar, the percentage label and the steps
 * text all share the tint that getProgressColor picks from the raw, unclamped
 * completionPercentage.
 */
@Composable
fun AssignedCourseContent(
    assignedCourseDataDetails: AssignmentCardData,
    dueDateEnabled: Boolean,
    content: @Composable () -> Unit
) {
    val progressColor = colorResource(id = getProgressColor(assignedCourseDataDetails.completionPercentage))
    // The percentage label uses the same colour as the indicator, so the bar and its label share
    // one tint picked by getProgressColor.
    val progressThemeColor = progressColor
    // Clamped to 0..100 before use, so 130f shows as 100 and -5f as 0. The same value feeds the
    // label and, divided by 100, the bar fraction.
    val progressText = assignedCourseDataDetails.completionPercentage.coerceIn(0f, 100f)

    Row(
         modifier = Modifier
             .padding(
                 start = dimensionResource(id = R.dimen.margin_16dp),
                 top = 16.dp,
                 end = 16.dp
             )
             .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = assignedCourseDataDetails.learnerName,
            color = colorResource(id = R.color.neutral_900),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3
        )
        Box {
            content()
        }
    }

    Text(
        text = assignedCourseDataDetails.learnerUserName,
        modifier = Modifier.padding(
            start = dimensionResource(id = R.dimen.margin_16dp),
            top = 8.dp,
            end = 16.dp
        ),
        color = colorResource(R.color.neutral_600),
        fontSize = 14.sp
    )

    LinearProgressIndicatorView(
        modifier = Modifier.padding(horizontal = 16.dp),
        progress = (progressText / 100).coerceIn(0f, 1f),
        progressBarColor = progressColor,
        progressText = stringResource(R.string.manager_detail_item_progress_text, progressText),
        progressTextColor = progressThemeColor
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Bottom
    ) {
        Text(
            text = stringResource(
                R.string.reporting_step_completed_text,
                assignedCourseDataDetails.stepsCompleted,
                assignedCourseDataDetails.totalSteps
            ),
            modifier = Modifier.padding(top = dimensionResource(id = R.dimen.margin_8dp)),
            color = progressColor,
            fontSize = 14.sp,
        )
        // A null courseVersion still emits an empty Text, so the row keeps two children and
        // SpaceBetween leaves the steps text at the start.
        Text(
            text = assignedCourseDataDetails.courseVersion?.let { stringResource(R.string.course_version, assignedCourseDataDetails.courseVersion) } ?:"",
            modifier = Modifier.padding(top = dimensionResource(id = R.dimen.margin_8dp), end = 8.dp),
            color = colorResource(id = R.color.neutral_600),
            fontSize = 14.sp,
            lineHeight = 16.sp
        )
    }

    // An empty string goes to AssignmentStatus both when due dates are off and when the card has
    // no due date, so AssignmentStatus cannot tell the two cases apart.
    val dueDate = if (dueDateEnabled) assignedCourseDataDetails.dueDate ?: "" else ""
    AssignmentStatus(dueDate, assignedCourseDataDetails.signOffState())
}

/**
 * Wrapped in a Column because AssignedCourseContent emits sibling nodes that would otherwise have
 * no vertical parent. The content slot is an empty lambda, so the end of the name row stays blank.
 */
@Preview
@Composable
fun AssignedCourseContentPreview() {
    Column {
        AssignedCourseContent(
            AssignmentCardData(
                "Learner Name",
                "learnerName123",
                true,
                0,
                "abc",
                "learnerId",
                5,
                10,
                null,
                null,
                50f,
                null,
                6,
                false,
                true,
                null,
                null
            ),
            true,
            {}
        )
    }
}

/**
 * Emits two sibling Texts with no container: a bold name limited to three lines with an ellipsis,
 * then a localised member count.
 */
@Composable
fun TitleSection(
    name: String,
    memberCount: Int
) {
    Text(
        text = name,
        color = colorResource(id = R.color.neutral_900),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 3
    )

    val context = LocalContext.current
    // memberCount is passed twice: the first time it picks the plural form (for example one versus
    // other), and the second time it fills the format placeholder. For example, 1 picks the
    // singular string and 5124 the plural one.
    val qty = context.resources.getQuantityString(
        R.plurals.team_course_member_count,
        memberCount,
        memberCount
    )
    Text(
        text = qty,
        modifier = Modifier.padding(top = dimensionResource(id = R.dimen.margin_8dp)),
        color = colorResource(R.color.neutral_600),
        fontSize = 14.sp,
    )
}

/**
 * Lays out a title, a progress bar and a completed-assignments line as siblings for a vertical
 * parent. When showNotApplicable is true, every figure is replaced by the not-available string.
 * The caller supplies progressColor, so this composable never calls getProgressColor.
 */
@Composable
fun TeamItemContent(
    name: String,
    memberCount: Int,
    completionPercentage: Float,
    progressColor: Color,
    totalCompleted: Int,
    totalAssigned: Int,
    showNotApplicable: Boolean = false
) {
    TitleSection(
        name = name,
        memberCount = memberCount
    )

    // When completion is hidden, the bar is forced empty whatever completionPercentage holds. The
    // label and completed line switch to neutral text and colour below.
    val progress =
        if (showNotApplicable) 0f else (completionPercentage / 100).coerceIn(0f, 1f)
    // When completion is shown, completionPercentage goes into the label unclamped, while the bar
    // fraction above is clamped. For example, 120f draws a full bar but the label shows 120.
    val progressText = if (showNotApplicable)
        stringResource(R.string.not_available)
    else
        stringResource(R.string.manager_detail_item_progress_text, completionPercentage)

    LinearProgressIndicatorView(
        progress = progress,
        progressBarColor = progressColor,
        progressText = progressText,
        progressTextColor = if (showNotApplicable) colorResource(id = R.color.neutral_600) else progressColor
    )

    // Hidden completion replaces the "completed of assigned" line with the same not-available text
    // as the label, so no counts leak through either line.
    val completedAssignmentsText =
        if (showNotApplicable)
            stringResource(id = R.string.not_available)
        else
            stringResource(
                R.string.teams_assignments_completed,
                totalCompleted,
                totalAssigned
            )

    // The completed line takes the neutral grey when hidden and the progress tint otherwise, which
    // keeps it matched to the label colour chosen for the bar.
    val completedAssignmentsColor =
        if (showNotApplicable)
            colorResource(id = R.color.neutral_600)
        else
            progressColor

    Text(
        text = completedAssignmentsText,
        modifier = Modifier.padding(top = dimensionResource(id = R.dimen.margin_8dp)),
        color = completedAssignmentsColor,
        fontSize = 14.sp
    )
}

/**
 * Unpacks the team record into TeamItemContent, mapping hideCompletedProgress to
 * showNotApplicable. The tint is still worked out from completionPercentage when completion is
 * hidden; it then only colours the empty bar.
 */
@Composable
fun TeamsListItem(teamDetails: FieldReportTeamDetailsWithHiddenCompletion) {
    with(teamDetails) {
        val progressColor = colorResource(id = getProgressColor(completionPercentage))
        TeamItemContent(
            name = teamName,
            memberCount = memberCount,
            completionPercentage = completionPercentage,
            progressColor = progressColor,
            totalCompleted = totalCompleted,
            totalAssigned = totalAssigned,
            showNotApplicable = hideCompletedProgress
        )
    }
}

/**
 * Shows the course name with an optional coloured strip, the assigned-team count, a progress bar
 * and the completed-of-assigned line, as siblings for a vertical parent.
 */
@Composable
fun CourseListItem(courseData: FieldReportCourseDetails) {
    val progressColor = colorResource(id = getProgressColor(courseData.completionPercentage))
    // IntrinsicSize.Min sizes the row to the smallest height that fits both the strip and the
    // name, so the strip does not stretch the row.
    Row(modifier = Modifier
        .height(IntrinsicSize.Min)
        .fillMaxWidth()
    ) {
        // The strip appears only when coverColor is non-null. parseColor must accept the string
        // (for example "#RRGGBB"); it throws IllegalArgumentException on a format it does not
        // recognise.
        courseData.coverColor?.let {
            Divider(
                modifier = Modifier
                    .padding(end = dimensionResource(id = R.dimen.margin_8dp))
                    .height(height = dimensionResource(id = R.dimen.course_color_indicator_height))
                    .width(4.dp),
                color = Color(parseColor(it))
            )
        }
        Text(
            text = courseData.courseName,
            color = colorResource(id = R.color.neutral_900),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3
        )
    }

    Row(modifier = Modifier
        .height(IntrinsicSize.Min)
        .fillMaxWidth()
        .padding(top = 4.dp, bottom = 8.dp)
    ) {
        Text(
            text = stringResource(R.string.assignedTeamCount, courseData.teamCount),
            color = colorResource(id = R.color.neutral_600),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

    // The percentage becomes a fraction without clamping here, so 75f gives 0.75f. No
    // progressTextColor is passed, so the label uses whatever default LinearProgressIndicatorView
    // has rather than the progress tint.
    LinearProgressIndicatorView(
        progress = courseData.completionPercentage / 100,
        progressBarColor = progressColor,
        progressText = stringResource(R.string.manager_detail_item_progress_text, courseData.completionPercentage)
    )

    Text(
        text = stringResource(R.string.teams_assignments_completed, courseData.totalCompleted, courseData.totalAssigned),
        modifier = Modifier.padding(top = dimensionResource(R.dimen.margin_8dp)),
        color = progressColor,
        fontSize = 14.sp
    )
}

/**
 * The whole card is one click target, active only when enabled, and it passes the course back
 * through onCourseSelected. When dueDateEnabled is true, a PastDueCard with the past-due and
 * due-soon counts is added below, and its click passes the same course to onDueDatesClick. enabled
 * is also passed to PastDueCard.
 */
@Composable
fun CourseItemCard(
    fieldReportCourseDetails: FieldReportCourseDetails,
    dueDateEnabled: Boolean,
    enabled: Boolean,
    onCourseSelected: (FieldReportCourseDetails) -> Unit,
    onDueDatesClick: (FieldReportCourseDetails) -> Unit
) {
    Card (
        modifier = Modifier
            .padding(
                horizontal = dimensionResource(id = R.dimen.margin_8dp),
                vertical = dimensionResource(id = R.dimen.margin_8dp)
            )
            .fillMaxWidth()
            .clickable(enabled = enabled) {
                onCourseSelected.invoke(fieldReportCourseDetails)
            },
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = dimensionResource(id = R.dimen.margin_2dp))
    ) {
        Column {
            Row {
                Column(
                    modifier = Modifier
                        .padding(dimensionResource(id = R.dimen.margin_16dp))
                        .fillMaxWidth()
                        .align(Alignment.CenterVertically)
                ) {
                    CourseListItem(fieldReportCourseDetails)
                }
            }
            // The due-date strip depends only on dueDateEnabled here; team cards also check
            // whether completion is hidden.
            if (dueDateEnabled) {
                PastDueCard(
                    fieldReportCourseDetails.pastDueCount,
                    fieldReportCourseDetails.dueSoonCount,
                    enabled
                ) { onDueDatesClick(fieldReportCourseDetails) }
            }
        }
    }
}

/**
 * A full-width 70dp row for settings lists: a label indented by 48dp and, when selected, a check
 * icon at the end. The selected tint is added after clickable, so it is layered over the white
 * background on selected rows only.
 */
@Composable
fun CheckableOption(sortTypeStringId: Int, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(70.dp)
            .background(colorResource(R.color.white))
            .clickable { onClick() }
            .then(
                if (selected) {
                    Modifier.background(colorResource(R.color.action_50))
                } else {
                    Modifier
                }
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(sortTypeStringId),
            modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.margin_48dp)),
            fontSize = 14.sp,
            fontWeight = FontWeight.W400,
            color = colorResource(R.color.action_800),
            lineHeight = 20.sp
        )
        if (selected) {
            Icon(
                painter = painterResource(id = R.drawable.ic_complete_med_warmblue),
                contentDescription = null,
                modifier = Modifier
                    .padding(horizontal = dimensionResource(R.dimen.margin_24dp)),
                tint = colorResource(R.color.action_800)
            )
        }
    }
}

/**
 * A compact row for dropdown menus. weight(1f) lets the label take all free width, which pushes
 * the check icon to the end. The selected row is shown by a bolder weight (W700 against W400) as
 * well as by the icon.
 */
@Composable
fun CheckableMenuOption(sortTypeStringId: Int, selected: Boolean) {
    Row(
        modifier = Modifier.background(colorResource(R.color.white)),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(sortTypeStringId),
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .weight(1f),
            fontWeight = if (selected) FontWeight.W700 else FontWeight.W400,
            fontFamily = FontFamily.Default,
            fontSize = 18.sp,
            color = colorResource(R.color.neutral_900),
            lineHeight = 20.sp
        )
        if (selected) {
            Icon(
                painter = painterResource(id = R.drawable.ic_complete_med_warmblue),
                contentDescription = null,
                modifier = Modifier.padding(horizontal = 8.dp),
                tint = colorResource(R.color.action_800)
            )
        }
    }
}

/**
 * Shows the dropdown row in its selected state, with a bold label and the check icon.
 */
@Preview
@Composable
fun CheckableMenuOptionSelectedPreview() {
    CheckableMenuOption(
        sortTypeStringId = FieldReportCourseTypeFilter.ActiveCourses.stringId,
        selected = true
    )
}

@Preview
@Composable
fun CheckableMenuOptionPreview() {
    CheckableMenuOption(
        sortTypeStringId = FieldReportCourseTypeFilter.ActiveCourses.stringId,
        selected = false
    )
}

/**
 * Shows the settings-list row in its selected state, with the tinted background and the check
 * icon. The click callback is a no-op.
 */
@Preview
@Composable
fun CheckableOptionSelectedPreview() {
    CheckableOption(
        sortTypeStringId = FieldReportCourseTypeFilter.ActiveCourses.stringId,
        selected = true,
        {}
    )
}

@Preview
@Composable
fun CheckableOptionPreview() {
    CheckableOption(
        sortTypeStringId = FieldReportCourseTypeFilter.ActiveCourses.stringId,
        selected = false,
        {}
    )
}

/**
 * Uses a long team name to exercise the three-line ellipsis and large counts to test the layout.
 * Due dates and enabled are both true, so the PastDueCard strip is drawn.
 */
@Preview
@Composable
fun TeamItemCardPreview() {
    TeamItemCard(
        FieldReportTeamDetailsWithHiddenCompletion(
            "aa",
            "Very very very very extra extra extra Long Team Name",
            5124,
            78.0f,
            721,
            322,
            10,
            4,
            false
        ),
        true,
        true,
        onCardClick = {}
    )
}

/**
 * Unlike CourseItemCard, only the inner Row takes clicks, so a tap on the PastDueCard strip calls
 * onDueDatesClick and never onCardClick. The card itself is not clickable.
 */
@Composable
fun TeamItemCard(
    it: FieldReportTeamDetailsWithHiddenCompletion,
    dueDateEnabled: Boolean,
    enabled: Boolean,
    onDueDatesClick: () -> Unit = {},
    onCardClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .padding(
                horizontal = dimensionResource(id = R.dimen.margin_8dp),
                vertical = dimensionResource(id = R.dimen.margin_8dp)
            )
            .fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = dimensionResource(id = R.dimen.margin_2dp))
    ) {
        Column {
            Row(
                modifier = Modifier
                    .clickable(enabled = enabled) {
                        onCardClick.invoke()
                    }
            ) {
                Column(
                    modifier = Modifier
                        .padding(dimensionResource(id = R.dimen.margin_16dp))
                        .fillMaxWidth()
                        .align(Alignment.CenterVertically)
                ) {
                    TeamsListItem(it)
                }
            }
            // The due-date strip needs due dates on and the team's completion not hidden, so teams
            // with hidden completion show no past-due or due-soon counts.
            if (dueDateEnabled && !it.hideCompletedProgress) {
                PastDueCard(
                    it.pastDueCount,
                    it.dueSoonCount,
                    enabled
                ) { onDueDatesClick.invoke() }
            }
        }
    }
}


/**
 * Reads the due-date flag from the view model, then renders each paged team through
 * DisplayTeamsListItemContent. That call builds an item lambda from enabled, the due-date state
 * and both view models, and the lambda is then invoked with the list scope, index and item.
 */
@Composable
fun DisplayTeamsListItem(
    lazyPagingItems: LazyPagingItems<FieldReportTeamDetailsWithHiddenCompletion>,
    enabled: Boolean,
    fieldReportingViewModel: FieldReportingViewModel,
    learningViewModel: LearningViewModel
) {
    // initial = true makes due-date strips show until the LiveData first emits. The observed value
    // is nullable, which is why a null is turned back into true below.
    val dueDateEnabled by fieldReportingViewModel.dueDatesEnabled.observeAsState(initial = true)

    LazyColumn(
        modifier = Modifier.testTag("reportingTeamsList"),
        contentPadding = PaddingValues(
            horizontal = dimensionResource(R.dimen.margin_8dp),
            vertical = dimensionResource(R.dimen.margin_8dp)
        )
    ) {
        // item!! requires the pager to emit no placeholders; a null item throws a
        // NullPointerException. rememberUpdatedState hands the item content a State whose value
        // follows the latest dueDateEnabled across recompositions.
        itemsIndexed(lazyPagingItems) { index, item ->
            DisplayTeamsListItemContent(enabled, rememberUpdatedState(dueDateEnabled ?: true), fieldReportingViewModel, learningViewModel)(this, index, item!!)
        }
    }
}

/**
 * Renders one CourseItemCard per loaded course. Unlike the team list, dueDateEnabled arrives as a
 * plain Boolean from the caller instead of being observed here.
 */
@Composable
fun DisplayCoursesListItem(
    lazyPagingItems: LazyPagingItems<FieldReportCourseDetails>,
    dueDateEnabled: Boolean,
    enabled: Boolean,
    onCourseSelected: (FieldReportCourseDetails) -> Unit,
    onDueDatesClick: (FieldReportCourseDetails) -> Unit
) {
    LazyColumn(
        modifier = Modifier.testTag("reportingCoursesList"),
        contentPadding = PaddingValues(
            horizontal = dimensionResource(R.dimen.margin_8dp),
            vertical = dimensionResource(R.dimen.margin_8dp)
        )
    ) {
        // requireNotNull throws IllegalArgumentException if the pager emits a placeholder, so
        // placeholders must be disabled for this list.
        items(lazyPagingItems) { item ->
            CourseItemCard(requireNotNull(item), dueDateEnabled, enabled, onCourseSelected, onDueDatesClick)
        }
    }
}

/**
 * Fills the available space and centres a warning icon with the title in one row, then the action
 * message below it, all in neutral grey. There is no button or callback, so it only displays text.
 */
@Composable
fun UhOhError() {
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_icon_warning),
                contentDescription = null,
                tint = colorResource(id = R.color.neutral_600),
            )
            Text(
                stringResource(R.string.api_error_warning_message_title),
                modifier = Modifier
                    .padding(horizontal = 8.dp),
                fontWeight = FontWeight.W600,
                fontSize = 18.sp,
                lineHeight = 24.sp,
                color = colorResource(id = R.color.neutral_600),
            )
        }
        Text(
            stringResource(R.string.api_error_warning_message_action),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 24.dp),
            fontWeight = FontWeight.W600,
            fontSize = 18.sp,
            lineHeight = 24.sp,
            color = colorResource(id = R.color.neutral_600),
        )
    }
}

@Preview
@Composable
fun UhOhErrorPreview() {
    UhOhError()
}

/**
 * On a phone, a tap on the current-filter view calls showFilterSettings, and expanded,
 * filterOptions and onFilterSelected go unused. On other devices the tap asks the caller to open
 * the menu, and the menu shows only while the caller passes expanded = true.
 */
@Composable
fun FilterTypeSetting(
    selectedFilter: FieldReportCourseTypeFilter,
    isPhone: Boolean,
    expanded: Boolean,
    enabled: Boolean,
    filterOptions: Array<FieldReportCourseTypeFilter>,
    onFilterMenuStateUpdate: (Boolean) -> Unit,
    showFilterSettings: () -> Unit,
    onFilterSelected: (FieldReportCourseTypeFilter) -> Unit,
) {
    if (isPhone) {
        CurrentFilterView(
            selectedFilter = selectedFilter,
            enabled = enabled,
            showFilterSettings
        )
    } else {
        // wrapContentSize(TopStart) keeps the Box as small as the current-filter view, so the
        // DropdownMenu anchors to that view rather than to the full width.
        Box(modifier = Modifier.wrapContentSize(Alignment.TopStart)) {
            CurrentFilterView(
                selectedFilter = selectedFilter,
                enabled = enabled,
            ) { onFilterMenuStateUpdate(true) }

            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { onFilterMenuStateUpdate(false) }) {
                Column {
                    // Each filter's row is marked selected by equality with selectedFilter. A
                    // click reports the choice first, then asks the caller to close the menu.
                    filterOptions.forEach { filter ->
                        DropdownMenuItem(
                            text = {
                                CheckableMenuOption(filter.stringId, filter == selectedFilter)
                            },
                            onClick = {
                                onFilterSelected(filter)
                                onFilterMenuStateUpdate(false)
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * isPhone is true, so only the current-filter view renders, and the expanded flag and filter list
 * have no visible effect.
 */
@Preview
@Composable
fun CourseTypeSettingPreview() {
    FilterTypeSetting(
        selectedFilter = FieldReportCourseTypeFilter.ActiveCourses,
        isPhone = true,
        expanded = true,
        enabled = true,
        filterOptions = fieldReportCourseTypeFilters.toTypedArray(),
        {},
        {},
        {}
    )
}

/**
 * sortOptions maps each option to the string resource id of its label, and the menu lists entries
 * in the map's iteration order. selectedOption must be a key of the map, or CurrentSortView
 * throws. The phone and dropdown branches work the same way as in FilterTypeSetting.
 */
@Composable
fun SortOrderSetting(
    sortOptions: Map<FieldReportSortOption, Int>,
    selectedOption: FieldReportSortOption,
    isPhone: Boolean,
    expanded: Boolean,
    enabled: Boolean,
    onSortMenuStateUpdate: (Boolean) -> Unit,
    onSortOptionSelected: (FieldReportSortOption) -> Unit,
    showSortSettings: () -> Unit
) {
    if (isPhone) {
        CurrentSortView(selectedOption, sortOptions, enabled, showSortSettings)
    } else {
        Box(modifier = Modifier.wrapContentSize(Alignment.TopStart)) {
            CurrentSortView(
                selectedOption = selectedOption,
                sortOptions = sortOptions,
                enabled = enabled
            ) { onSortMenuStateUpdate(true) }

            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { onSortMenuStateUpdate(false) },
                modifier = Modifier.wrapContentSize(Alignment.TopStart)
            ) {
                Column {
                    // A click reports the chosen key first, then closes the menu. The 8dp content
                    // padding matches the horizontal padding inside CheckableMenuOption.
                    sortOptions.forEach { entry ->
                        DropdownMenuItem(
                            text = {
                                CheckableMenuOption(entry.value, entry.key == selectedOption)
                            },
                            onClick = {
                                onSortOptionSelected(entry.key)
                                onSortMenuStateUpdate(false)
                            },
                            contentPadding = PaddingValues(8.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * isPhone is true, so only the current-sort view renders, showing the label mapped to
 * DESCENDING_BY_COMPLETION in courseSortOptions.
 */
@Preview
@Composable
fun CoursesSortOrderSettingPreview() {
    SortOrderSetting(
        sortOptions = courseSortOptions,
        selectedOption = FieldReportSortOption.DESCENDING_BY_COMPLETION,
        isPhone = true,
        expanded = true,
        enabled = true,
        onSortMenuStateUpdate = {},
        onSortOptionSelected = {},
        showSortSettings = {}
    )
}

@Preview
@Composable
fun TeamsSortOrderSettingPreview() {
    SortOrderSetting(
        sortOptions = teamSortOptions,
        selectedOption = FieldReportSortOption.DESCENDING_BY_COMPLETION,
        isPhone = true,
        expanded = true,
        enabled = true,
        onSortMenuStateUpdate = {},
        onSortOptionSelected = {},
        showSortSettings = {}
    )
}

/**
 * A bold filter heading above the selected filter's name and a drop-down arrow, with the whole
 * column clickable only when enabled. weight(fill = false) lets the name shrink and end in an
 * ellipsis on one line, so the arrow stays visible instead of being pushed out.
 */
@Composable
private fun CurrentFilterView(
    selectedFilter: FieldReportCourseTypeFilter,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.filter),
            color = colorResource(R.color.neutral_900),
            fontWeight = FontWeight.Bold
        )
        Row(
            modifier = Modifier.padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .padding(end = 8.dp)
                    .weight(weight = 1f, fill = false),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(selectedFilter.stringId),
                    color = colorResource(R.color.action_800),
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Icon(
                imageVector = Icons.Filled.ArrowDropDown,
                contentDescription = null, // decorative element
                tint = colorResource(id = R.color.action_800)
            )
        }
    }
}

/**
 * Looks up the selected option's label with getValue, which throws NoSuchElementException if
 * selectedOption is missing from sortOptions. The layout otherwise matches CurrentFilterView: a
 * bold heading, then a one-line label that can shrink, then the arrow.
 */
@Composable
private fun CurrentSortView(
    selectedOption: FieldReportSortOption,
    sortOptions: Map<FieldReportSortOption, Int>,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.sort),
            color = colorResource(R.color.neutral_900),
            fontWeight = FontWeight.Bold
        )
        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            Column(
                modifier = Modifier
                    .padding(end = 8.dp)
                    .weight(weight = 1f, fill = false)
            ) {
                Text(
                    text = stringResource(sortOptions.getValue(selectedOption)),
                    color = colorResource(R.color.action_800),
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Icon(
                imageVector = Icons.Filled.ArrowDropDown,
                contentDescription = null, // decorative element
                tint = colorResource(id = R.color.action_800)
            )
        }
    }
}

/**
 * Builds the full-width settings list, one CheckableOption per filter in the set's iteration
 * order, with a 1dp divider after every row, including the last. A row is selected when it equals
 * selectedPosition.
 */
@Composable
fun FilterOptionsList(
    typedFilters: Set<FieldReportCourseTypeFilter>,
    selectedPosition: FieldReportCourseTypeFilter,
    onClick: (FieldReportCourseTypeFilter) -> Unit
) {
    Column {
        typedFilters.forEachIndexed { _, filter ->
            val isSelected = selectedPosition == filter
            CheckableOption(
                sortTypeStringId = filter.stringId,
                selected = isSelected,
                onClick = { onClick(filter) }
            )
            Divider(thickness = 1.dp, color = colorResource(id = R.color.neutral_300))
        }
    }
}

/**
 * Iterates over the map's keys and looks up each label id. The !! cannot fail because every key
 * comes from the same map. Each row gets a divider below it, and a click passes the option to
 * onClick.
 */
@Composable
fun SortOptionsList(sortOptions: Map<FieldReportSortOption, Int>, selectedPosition: FieldReportSortOption, onClick: (FieldReportSortOption) -> Unit) {
    Column {
        sortOptions.keys.forEachIndexed { _, sortOption ->
            val stringId: Int = sortOptions[sortOption]!!
            val isSelected = selectedPosition == sortOption
            CheckableOption(
                sortTypeStringId = stringId,
                selected = isSelected,
                onClick = { onClick(sortOption) }
            )
            Divider(thickness = 1.dp, color = colorResource(id = R.color.neutral_300))
        }
    }
}
