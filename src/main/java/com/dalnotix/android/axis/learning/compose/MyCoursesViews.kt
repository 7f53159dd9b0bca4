/*
 * Renders the My Courses screen in Compose. DisplayMyCoursesData reads the filter state from the
 * view model and animates between the active and completed course lists. Tapping a course first
 * logs an analytics event through the application object, then builds a detail intent and starts
 * it with the caller's launcher. The past-due banner and the group header are standalone pieces:
 * the header chooses its right-side element from count and two flags. The two logging helpers
 * differ only in how they label the course status.
 */
package com.dalnotix.android.axis.learning.compose

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.MyCoursesEvents
import com.dalnotix.android.axis.AllCoursesType
import com.dalnotix.android.axis.learning.ActiveCourses
import com.dalnotix.android.axis.learning.CompletedCourses
import com.dalnotix.android.axis.learning.MyCoursesFilterState
import com.dalnotix.android.axis.learning.reporting.PastDueWithCount
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import theme.AppTheme

@Composable
fun DisplayMyCoursesData(
    model: LearningViewModel,
    lazyActivePagingItems: LazyPagingItems<ActiveCourses>,
    lazyCompletedPagingItems: LazyPagingItems<CompletedCourses>,
    launcher: ActivityResultLauncher<Intent>,
    dueDateEnabled: Boolean,
    enabled: Boolean,
    pastDueState: PastDueWithCount,
    onViewAllClick: (AllCoursesType) -> Unit,
) {
    // The initial value Active is what the screen shows until the LiveData emits, so the first
    // frame always shows the active list.
    val filterState by model.myCoursesFilterState.observeAsState(MyCoursesFilterState.Active)
    val context = LocalContext.current
    // AnimatedContent runs a transition whenever filterState changes. The branch must test the
    // lambda's type rather than filterState, so that outgoing content keeps its old state while it
    // animates out.
    AnimatedContent(
        targetState = filterState,
        label = "coursesType",
    ) { type ->
        if (type == MyCoursesFilterState.Active) {
            // Arguments are passed by position, and three of them are Booleans (dueDateEnabled,
            // enabled and the literal false). If ActiveCoursesContent's parameters are reordered,
            // this call still compiles but silently swaps them.
            ActiveCoursesContent(
                dueDateEnabled,
                model,
                enabled,
                pastDueState,
                onViewAllClick,
                false,
                lazyActivePagingItems,
                { activeCourse ->
                    logActiveCourseSelection(context, activeCourse)
                    // Logging comes before launch, so the event is recorded even if the launch
                    // fails. The third argument is false here and true in the completed branch,
                    // which is the only difference between the two intents.
                    val intent = getCourseDetailIntent(context, activeCourse.course, false)
                    launcher.launch(intent)
                },
            )
        } else {
            // Any filter state other than Active falls into this branch.
            CompletedCoursesContent(
                model,
                lazyCompletedPagingItems,
                enabled,
                onCompletedCourseClick = { completedCourse ->
                    logCompletedCourseSelection(context, completedCourse)
                    val intent = getCourseDetailIntent(context, completedCourse.course, true)
                    launcher.launch(intent)
                },
            )
        }
    }
}

@Composable
fun DisplayPastDueBanner(
    totalPastDue: Int,
) {
    // The banner is a full-width row of fixed 56dp height, with the icon and message vertically
    // centred.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Warning,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error,
        )

        Box(
            modifier = Modifier.padding(start = 8.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The dimension's numeric value is reused as sp, so a 16dp resource becomes 16.sp and
            // scales with the user's font size setting.
            Text(
                text = stringResource(id = R.string.past_due_message, totalPastDue),
                color = MaterialTheme.colorScheme.error,
                fontSize = dimensionResource(R.dimen.past_due_banner_font_size).value.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun DisplayPastDueBannerPreview() {
    DisplayPastDueBanner(
        totalPastDue = 20,
    )
}

/**
 * The right side is chosen from count. Null shows plain see-all text with no click handling. A
 * positive count shows either a button or a count label. Zero also shows nothing beside the title.
 */
@Composable
fun MyCourseGroupHeader(
    text: String,
    color: Color = MaterialTheme.colorScheme.onSurface,
    count: Int? = null, // count < 0 means don't show a right side link
    backgroundColor: Color = MaterialTheme.colorScheme.surface,
    modifier: Modifier = Modifier,
    onViewAllDisabled: Boolean = false,
    viewAllLinkClickable: Boolean,
    onViewAllClick: () -> Unit
) {
    Surface(color = backgroundColor) {
        // SpaceBetween pushes the title to the start and the right-side element to the end. The
        // caller's modifier is applied to this Row, not to the Surface.
        Row(
            modifier = modifier
                .padding(vertical = 16.dp),

            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                color = color,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 28.sp
            )
            if (count == null) {
                Text(
                    text = stringResource(id = R.string.home_see_all),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 22.sp
                )
            } else if (count > 0) {
                // When onViewAllDisabled is true, no button is built and the count is shown as
                // grey text instead.
                if (!onViewAllDisabled) {
                    // The button's enabled state follows viewAllLinkClickable. With count 3, a
                    // clickable link shows the count-formatted string in the primary colour. An
                    // unclickable one shows plain see-all text in neutral grey.
                    TextButton(
                        onClick = onViewAllClick,
                        enabled = viewAllLinkClickable,
                    ) {
                        Text(
                            text = if (viewAllLinkClickable) {
                                stringResource(id = R.string.see_all_with_count, count)
                            } else {
                                stringResource(id = R.string.home_see_all)
                            },
                            color = if (viewAllLinkClickable) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                colorResource(id = R.color.neutral_600)
                            },
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 22.sp,
                        )
                    }
                } else {
                    // count is passed twice: first to pick the plural form, then as the format
                    // argument, so count 1 selects the singular form and inserts 1.
                    Text(
                        pluralStringResource(R.plurals.courses_with_count, count, count),
                        color = colorResource(id = R.color.neutral_600),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 22.sp
                    )
                }
            }
        }
    }
}

/**
 * With count 3 and a clickable link, the preview shows the enabled button with the count-formatted
 * label.
 */
@Preview(showBackground = true)
@Composable
fun MyCourseGroupHeaderPreview() {
    AppTheme {
        MyCourseGroupHeader(
            text = "In Progress",
            count = 3,
            onViewAllClick = {},
            viewAllLinkClickable = true,
        )
    }
}

/**
 * The cast only skips logging when applicationContext is null. Any other non-DalnotixApplication
 * context throws.
 */
fun logActiveCourseSelection(context: Context, item: ActiveCourses.Course) {
    // The status label is sent as an analytics parameter with the course title. A course whose
    // progressState is not in progress is logged as "Not Started".
    val courseStatus = if (item.progressState.isInProgress) "In Progress" else "Not Started"
    (context.applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
        EventTypes.MY_COURSES_EVENTS,
        MyCoursesEvents.SELECT_COURSE.lookupKey,
        item.course.title,
        courseStatus,
    )
}

/**
 * This uses the same nullable cast and event key as the active-course helper. Only the status
 * label differs, and it comes from recentState.isRecent: false gives "Older", true gives "Last 7
 * days".
 */
fun logCompletedCourseSelection(context: Context, item: CompletedCourses.Course) {
    val courseStatus = if (!item.recentState.isRecent) "Older" else "Last 7 days"
    (context.applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
        EventTypes.MY_COURSES_EVENTS,
        MyCoursesEvents.SELECT_COURSE.lookupKey,
        item.course.title,
        courseStatus,
    )
}
