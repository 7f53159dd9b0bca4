/*
 * Draws one home-screen course as an ActiveCourseItem, filling color, title, step progress and
 * due-date label from the HomeCourse, and hands the same course to onItemClick when tapped.
 */
package com.dalnotix.android.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dalnotix.android.axis.learning.compose.ActiveCourseItem
import com.dalnotix.android.axis.learning.compose.getPastDueStatusWithTime
import com.dalnotix.android.home.firestoreDatabase.HomeCourse
import theme.AppTheme
import theme.Dimensions

@Composable
fun CourseView(
    course: HomeCourse,
    dueDateEnabled: Boolean,
    enabled: Boolean,
    onItemClick: (HomeCourse) -> Unit
) {
    val courseColor = course.courseColor.toColorIntOrDefaultCourseColor()
    val secondaryColor = AppTheme.colors.secondary
    // A null dueDate becomes an empty string, so the formatter always receives a String.
    val dueDateText = getPastDueStatusWithTime(course.dueDate.orEmpty(), dueDateEnabled)
    // Progress is completedSteps divided by totalSteps as floats: 3 of 4 steps gives 0.75.
    ActiveCourseItem(
        modifier = Modifier.Companion.fillMaxWidth(),
        color = courseColor,
        title = course.title,
        columns = Dimensions.columnCount,
        progressValue = course.completedSteps.toFloat() / course.totalSteps.toFloat(),
        pastDue = dueDateText,
        enabled = enabled,
        onClick = { onItemClick(course) }
    )
}
