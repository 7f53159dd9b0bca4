/*
 * Builds a course step's header in Compose: an optional description text above one padded row of
 * icon-and-label items for the estimated duration and the step count. DisplayStepHeaderView puts
 * these together from DisplayStepDescription and DisplayIconWithText. It turns the duration from
 * minutes through CourseDetailsUtils, and shows it only when shouldDisplayDuration allows, while
 * the step-count item is always shown. Each composable has a matching preview.
 */
package com.dalnotix.android.axis.learning.fragments.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.fragments.views.utils.getDurationString
import com.dalnotix.android.axis.learning.fragments.views.utils.shouldDisplayDuration
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils

@Composable
fun DisplayIconWithText(
    icon: Int?,
    description: String,
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = androidx.compose.ui.Alignment.Top,
    ) {
        // With a null icon only the label is drawn, and it still keeps its 5dp start padding, so
        // it sits slightly in from the row start.
        icon?.let {
            Icon(
                painter = painterResource(id = icon),
                contentDescription = null,
                tint = colorResource(id = R.color.course_steps_time_section_color),
            )
        }
        // The end padding uses the horizontal step margin, so several of these items placed in one
        // row are spaced apart by that margin.
        Text(
            modifier =
                Modifier.padding(
                    start = 5.dp,
                    end = dimensionResource(id = R.dimen.course_step_margin_horizontal),
                ),
            text = description,
            color = colorResource(id = R.color.course_steps_time_section_color),
            fontSize = 14.sp,
        )
    }
}

@Preview
@Composable
fun DisplayIconWithTextPreview() {
    DisplayIconWithText(
        icon = R.drawable.ic_course_step_time_icon,
        description = "5 Minutes",
    )
}

@Composable
fun DisplayStepDescription(description: String) {
    // The start and end padding use the same horizontal margin as the duration row in
    // DisplayStepHeaderView, so the description lines up with the icons below it.
    Text(
        modifier =
            Modifier.padding(
                start = dimensionResource(id = R.dimen.course_step_margin_horizontal),
                top = dimensionResource(id = R.dimen.step_top_margin),
                end = dimensionResource(id = R.dimen.course_step_margin_horizontal),
            ),
        text = description,
        color = colorResource(id = R.color.neutral_900),
        fontSize = 16.sp,
    )
}

@Preview
@Composable
fun DisplayStepDescriptionPreview() {
    DisplayStepDescription(description = "Lorem ipsum dolor sit amet ut labore et dolore magna")
}

@Composable
fun DisplayStepHeaderView(
    description: String?,
    estimatedTimeInMinutes: Long,
    stepsCount: String,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = androidx.compose.ui.Alignment.Start,
    ) {
        // A null or empty description adds no text at all, and so none of its top margin, leaving
        // the duration row as the first child.
        description?.takeIf { it.isNotEmpty() }?.let { DisplayStepDescription(it) }

        Row(
            modifier =
                Modifier.padding(
                    start = dimensionResource(id = R.dimen.course_step_margin_horizontal),
                    top = dimensionResource(id = R.dimen.course_step_duration_top),
                    end = dimensionResource(id = R.dimen.course_step_margin_horizontal),
                    bottom = 0.dp,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = androidx.compose.ui.Alignment.Top,
        ) {
            val courseDurationUtils = CourseDetailsUtils()
            // The Long minute count is narrowed to Int before CourseDetailsUtils turns it into the
            // hours form used for display.
            val convertedDuration = courseDurationUtils.convertMinutesToHours(estimatedTimeInMinutes.toInt())
            // If shouldDisplayDuration is false the time item is left out and the row holds only
            // the step count.
            if (convertedDuration.shouldDisplayDuration()) {
                DisplayIconWithText(
                    icon = R.drawable.ic_course_step_time_icon,
                    description = convertedDuration.getDurationString(LocalContext.current.resources),
                )
            }
            // The step count is shown as given, with no formatting or check for an empty value.
            DisplayIconWithText(
                icon = R.drawable.ic_course_steps_tasks_icon,
                description = stepsCount,
            )
        }
    }
}

@Preview
@Composable
fun DisplayStepHeaderViewPreview() {
    // The preview uses 0 minutes, so whether a time item appears depends only on
    // shouldDisplayDuration. The tagged description is passed to Text, which shows it as literal
    // characters.
    DisplayStepHeaderView(
        description = "<h5>Heading 1</h5>\n<h6>Heading 2</h6>",
        estimatedTimeInMinutes = 0,
        stepsCount = "4/5 steps",
    )
}
