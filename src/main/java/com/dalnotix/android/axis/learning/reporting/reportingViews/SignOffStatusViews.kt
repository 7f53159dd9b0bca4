/*
 * Renders an assignment's status area: a divider, an optional due-date line coloured by whether it
 * is past due, and a sign-off chip. AssignmentStatus gets a (past-due flag, formatted date) pair
 * from getPastDueStateAndDate and hands it to AssignmentStatusContent, which picks the row layout
 * and calls SignOffComposable for the chip. The pair starts as (false, "") and is filled in by the
 * producer, so the first frame shows only the chip. The preview functions skip parsing and call
 * the content directly with a fixed past-due flag.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.SignOffState
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.time.format.FormatStyle
import java.util.Locale

@Composable
fun AssignmentStatus(
    dueDate: String,
    signOff: SignOffState
) {
    // The whole section, divider included, is left out only when there is no due date and the
    // state is OTHER.
    if (dueDate.isNotEmpty() || signOff != SignOffState.OTHER) {
        // Reading .value below ties this composable to the producer, so it recomposes once the
        // parsed date replaces the empty initial pair.
        val dueDateState = getPastDueStateAndDate(dueDate = dueDate)
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            HorizontalDivider(
                modifier = Modifier
                    .padding(top = 18.dp)
                    .fillMaxWidth()
                    .height(1.dp),
                color = colorResource(id = R.color.light_gray_15)
            )

            AssignmentStatusContent(
                dueDateState.value.first,
                dueDateState.value.second,
                signOff
            )
        }
    }
}

@Composable
private fun AssignmentStatusContent(
    isPastDue: Boolean,
    localDate: String,
    signOff: SignOffState
) {
    // When both the date text and the chip are shown, SpaceBetween pushes the chip to the far end
    // of the row. Otherwise the lone chip sits at the start.
    val isDueSoon = localDate.isNotEmpty() && signOff != SignOffState.APPROVED
    val horizontalArrangement = if (isDueSoon) {
        Arrangement.SpaceBetween
    } else {
        Arrangement.Start
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This is the same test as isDueSoon, so an approved assignment hides its date even when
        // past due. For example, APPROVED with a date shows only the chip, left-aligned.
        if (signOff != SignOffState.APPROVED && localDate.isNotEmpty()) {
            // The same flag picks both the wording and the colour, so past-due and due-soon text
            // never mix.
            val stringResId = if (isPastDue) R.string.past_due_with_date else R.string.due_soon_with_date
            val dueDateColorResId = if (isPastDue) R.color.error_800 else R.color.due_date_color

            Text(
                text = stringResource(stringResId, localDate),
                modifier = Modifier.padding(16.dp),
                color = colorResource(id = dueDateColorResId),
                fontSize = 14.sp
            )
        }

        // This is called in every case. For states other than APPROVED and REQUESTED it yields
        // only an empty padded Box.
        SignOffComposable(signOff = signOff)
    }
}

/**
 * Here the pair's first value is used as already-formatted date text, and the past-due flag is
 * fixed to false. The past-due variant passes true instead.
 */
@Composable
fun AssignmentStatusNoDueDatePreview(status: Pair<String, SignOffState>) {
    AssignmentStatusContent(
        false,
        status.first,
        status.second
    )
}

@Composable
fun AssignmentStatusPastDuePreview(status: Pair<String, SignOffState>) {
    AssignmentStatusContent(
        true,
        status.first,
        status.second
    )
}

@Composable
fun AssignmentStatusViewsTimestampPreview(status: Pair<String, SignOffState>) {
    AssignmentStatusContent(
        false,
        status.first,
        status.second
    )
}

@Composable
fun SignOffComposable(
    signOff: SignOffState
) {
    Box(
        modifier = Modifier
            .wrapContentSize()
            .padding(4.dp),
        contentAlignment = Alignment.Center
    ) {
        // Only two states get a chip. The empty onClick makes each chip display-only, and
        // Color.Unspecified keeps the drawable's own colours.
        when (signOff) {
            SignOffState.APPROVED -> {
                AssistChip(
                    onClick = {},
                    label = { Text(stringResource(id = R.string.sign_off_completed_message)) },
                    leadingIcon = {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_green_checkmark),
                            tint = Color.Unspecified,
                            contentDescription = null
                        )
                    },
                    colors = AssistChipDefaults.assistChipColors(
                        containerColor = colorResource(id = R.color.success_50)
                    ),
                    border = null
                )
            }
            SignOffState.REQUESTED -> {
                AssistChip(
                    onClick = {},
                    label = { Text(stringResource(id = R.string.sign_off_awaiting_message)) },
                    leadingIcon = {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_sign_off_hourglass_icon),
                            tint = Color.Unspecified,
                            contentDescription = null
                        )
                    },
                    colors = AssistChipDefaults.assistChipColors(
                        containerColor = colorResource(id = R.color.sign_off_awaiting_background)
                    ),
                    border = null
                )
            }
            else -> {}
        }
    }
}

@Composable
fun SignOffPreview(signOff: SignOffState) {
    SignOffComposable(
        signOff
    )
}

/**
 * Keyed on dueDate, so a new string restarts the producer. Until it runs, callers see (false, "").
 */
@Composable
fun getPastDueStateAndDate(dueDate: String): State<Pair<Boolean, String>> =
    produceState(initialValue = Pair(false, ""), key1 = dueDate) {
        if (dueDate.isEmpty()) {
            value = Pair(false, "")
        } else {
            // Instant.parse needs an ISO-8601 instant in UTC with a trailing Z. Any other text
            // throws here, and nothing in this function catches it.
            val dueDateTime: Instant = Instant.parse(dueDate)

            // The instant is moved to the device's time zone before the date is taken, so near
            // midnight UTC the shown day can differ from the UTC day. MEDIUM style and the decimal
            // style follow the default locale.
            val dateFormat = LocalDateTime.ofInstant(dueDateTime, ZoneId.systemDefault())
                .toLocalDate()
                .format(
                    DateTimeFormatter
                        .ofLocalizedDate(FormatStyle.MEDIUM)
                        .withLocale(Locale.getDefault())
                        .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
                )

            // Past due means at or before the moment of parsing. This is computed once per
            // dueDate, so it does not flip later while the key stays the same.
            value = Pair(dueDateTime <= Instant.now(), dateFormat)
        }
    }
