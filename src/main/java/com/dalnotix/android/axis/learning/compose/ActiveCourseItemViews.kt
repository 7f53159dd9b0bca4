/*
 * Draws one row of an active course list: a colour bar, the title, a progress indicator with a
 * percentage label, a due-date line and an optional divider below. ActiveCourseItem builds the row
 * and hands its column count to ActiveCourseTitle and its PastDueStatusWithTime to
 * DueDateIndicatorWithDate, which shows the stored date text as given. getLocalDate is a
 * standalone helper that turns an ISO-8601 instant string into a medium-length date in the
 * device's default zone and locale.
 */
package com.dalnotix.android.axis.learning.compose

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.math.roundToInt
import theme.Dimensions
import typography.dueDateTextStyle

/**
 * Upper bound for the percentage shown next to the progress indicator.
 */
const val PERCENT_MAX = 100

@Composable
fun ActiveCourseItem(
    modifier: Modifier,
    @ColorInt color: Int,
    title: String,
    columns: Int,
    progressValue: Float,
    showDividerLine: Boolean = false,
    pastDue: PastDueStatusWithTime,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // The click goes on the outer Box, while the caller's modifier goes on the inner Column, so
    // the caller's padding lies inside the clickable area; when enabled is false, taps do nothing.
    Box(
        modifier = Modifier.clickable(enabled = enabled, onClick = { onClick() })
    ) {
        Column(modifier = modifier.padding(top = 32.dp, bottom = 16.dp)) {
            Row {
                // Vertical bar in the course colour
                Divider(
                    color = ComposeColor(color),
                    modifier = Modifier
                        .padding(top = 2.dp, end = dimensionResource(R.dimen.margin_8dp))
                        .height(16.dp)
                        .width(4.dp)
                )

                // weight(1f) gives the title all the width left after the bar and the fixed 65 dp
                // progress block.
                ActiveCourseTitle(modifier = Modifier.weight(1f), title = title, columns = columns)

                Row(
                    modifier = Modifier.width(65.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    MyCoursesProgress(progressValue, Modifier.wrapContentWidth())
                    // progressValue is scaled by PERCENTAGE_MULTIPLIER, rounded, then clamped to
                    // 0..PERCENT_MAX, so a product that rounds to 130 shows as 100 and one that
                    // rounds to -5 shows as 0.
                    Text(
                        text = stringResource(R.string.manager_detail_item_progress_text,
                            (progressValue * PERCENTAGE_MULTIPLIER).roundToInt().coerceIn(0, PERCENT_MAX)),
                        modifier = Modifier.padding(start = 4.dp),
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = colorResource(R.color.neutral_600)
                        )
                    )
                }
            }

            Column(
                modifier = Modifier
                    .wrapContentWidth()
                    .padding(start = 12.dp, top = 12.dp)
            ) {
                DueDateIndicatorWithDate(pastDue)
            }

            // The divider is drawn under the due line only when the caller asks for it.
            if (showDividerLine) {
                Divider(modifier = Modifier.padding(top = 8.dp), color = colorResource(R.color.neutral_300))
            }
        }
    }
}

/**
 * The very long title tests how ActiveCourseTitle wraps or cuts text for whatever
 * Dimensions.columnCount returns.
 */
@Preview(showBackground = true, showSystemUi = false)
@Composable
fun ActiveCourseItemPreview() {
    val columns = Dimensions.columnCount
    @ColorInt val color = Color.parseColor("#BBBBBB")
    val time = PastDueStatusWithTime(PastDueStatus.DUE_SOON, "Apr 4, 2022")
    ActiveCourseItem(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = Dimensions.horizontalPadding), color = color,
        title = "My title which is very long long long long long long long long long long long long long long long long long long long long long long long how would it look " +
                "My title which is very long long long long long long long long long long long long long long long long long long long long long long long how would it look",
        columns = columns,
        progressValue = 0.4f, showDividerLine = true,
        pastDue = time,
        enabled = true,
        onClick = {})
}

@Composable
fun ActiveCourseTitle(modifier: Modifier, title: String, columns: Int) {

    // With one column the title may use any number of lines; otherwise the row is fixed at 42 dp,
    // which holds exactly two 21 sp lines at the default font scale, and longer text ends in an
    // ellipsis.
    if (columns == 1)
        Row(modifier = modifier,
            verticalAlignment = Alignment.CenterVertically) {
            Text(text = title, lineHeight = 21.sp, style = MaterialTheme.typography.bodyLarge)
        }
    else
        Row(modifier = modifier.height(42.dp)) {
            Text(text = title,
                lineHeight = 21.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodyLarge)
        }
}

@Composable
fun DueDateIndicatorWithDate(pastDue: PastDueStatusWithTime) {
    when (pastDue.status) {
        PastDueStatus.PAST_DUE -> Text(text = stringResource(R.string.past_due_with_date,
            pastDue.dueDate), style = dueDateTextStyle())
        PastDueStatus.DUE_SOON -> Text(text = stringResource(R.string.due_soon_with_date,
            pastDue.dueDate), style = dueDateTextStyle())
        // An empty Text with the same style still takes up one line, so rows without a due date
        // keep the same height.
        PastDueStatus.NONE -> Text("", style = dueDateTextStyle())
    }
}

/**
 * Instant.parse needs an ISO-8601 instant such as "2022-04-04T23:30:00Z" and throws on anything
 * else. The move to the system zone can change the day: that value becomes April 5 in a UTC+2
 * zone. The default locale is read on each call and sets both the date pattern and the digits.
 */
fun getLocalDate(timeStamp: String): String = LocalDateTime.ofInstant(
    Instant.parse(timeStamp),
    ZoneId.systemDefault()
).toLocalDate().format(
    DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        .withLocale(Locale.getDefault())
        .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
)
