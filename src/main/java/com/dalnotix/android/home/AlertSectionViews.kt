/*
 * Renders one alert row on the home screen. AlertItem picks a date line and a message line for
 * each HomeAlert variant and passes both to AlertContent, which stacks them as two Text lines. The
 * whole column is clickable and hands the same alert back through onItemClick. DividerLine, drawn
 * only when the caller asks for it, puts a padded HorizontalDividerLine under the row.
 */
package com.dalnotix.android.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString

/**
 * Shows the date in small muted text, with the message below it, offset 4 dp.
 */
@Composable
private fun AlertContent(
    date: String,
    message: String,
) {
    Text(
        text = date,
        style = MaterialTheme.typography.bodySmall.copy(color = colorResource(R.color.neutral_600)),
    )
    Text(
        modifier = Modifier.padding(top = 4.dp),
        text = message,
        style = MaterialTheme.typography.bodyMedium,
    )
}

@Composable
fun AlertItem(
    alert: HomeAlert,
    showDividerLine: Boolean = false,
    onItemClick: (HomeAlert) -> Unit,
) {
    // The Update branch reads string resources through this context when it builds its message.
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxWidth().clickable { onItemClick.invoke(alert) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each variant finds its text in its own place. A Notice with a null title shows an empty
        // message. An Update's message is built from resources and passed through
        // FormatHtmlString.fromHtml before it is shown.
        when (alert) {
            is HomeAlert.Notice -> AlertContent(
                date = alert.item.relativeTime,
                message = alert.item.notice.title ?: "",
            )

            is HomeAlert.Update -> AlertContent(
                date = alert.item.update.relativeTime,
                message = FormatHtmlString.fromHtml(alert.item.update.getHomeAlertMessage(context.resources)).toString(),
            )

            is HomeAlert.CoachingApproval ->
                AlertContent(
                    message = if (alert.item.stepsData.size > 1) {
                        // The plural wording is used only when stepsData has two or more entries.
                        // For example, 3 steps choose this string and 1 step chooses the other,
                        // both filled with learnerName.
                        stringResource(R.string.ugc_approvals_multiple_steps_message, alert.item.learnerName)
                    } else {
                        stringResource(R.string.ugc_approvals_step_message, alert.item.learnerName)
                    },
                    date = CourseDetailsUtils().getFormattedTimeFromLong(alert.item.stepsData.find {
                        it.lastUpdatedTime != null
                    }?.lastUpdatedTime?.toDate()?.time),
                )
        }
        // Callers turn this off, for example on the last row, to avoid a trailing divider.
        if (showDividerLine) {
            DividerLine()
        }
    }
}

/**
 * Adds 16 dp above the default divider so it sits apart from the alert text.
 */
@Composable
fun DividerLine() {
    Column(
        modifier = Modifier.padding(top = 16.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        HorizontalDividerLine()
    }
}
