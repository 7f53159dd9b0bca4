/*
 * Renders a form date field and the Material 3 date picker dialog behind it. DatePickerUI shows
 * the title and a clickable row holding the caller's date string, and tapping the row sets a
 * saveable flag that shows MyDatePickerDialog. The dialog turns the picker's epoch millis into a
 * LocalDate and passes its month, day and year as a DateAnswer. The field then converts that
 * answer back to a string for the caller's onDateSelected. The caller owns the chosen value and
 * passes it back as selectedDate, so this code holds only the dialog's visibility.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R
import com.dalnotix.android.forms.FormOptionsTitleUi
import com.dalnotix.android.forms.api.DateAnswer
import com.dalnotix.android.forms.utils.convertToString
import com.dalnotix.android.forms.utils.getCurrentDateForForm
import com.dalnotix.android.forms.utils.getDateDisplayValue
import com.dalnotix.android.forms.utils.getDateMillis
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset

@Preview
@Composable
fun DatePickerPreview() {
    // A null date with an unsubmitted form makes the field send today's date to the empty
    // callback, so the preview exercises that branch.
    DatePickerUI(submittedForm = false, title = "Date", onDateSelected = {}, selectedDate = null)
}

@Composable
fun DatePickerUI(modifier: Modifier = Modifier, submittedForm: Boolean, title:String, onDateSelected: (String) -> Unit, selectedDate: String?) {
    // rememberSaveable keeps the dialog open across configuration changes such as rotation.
    var isDatePickerVisible by rememberSaveable { mutableStateOf(false) }
    val currentDate = getCurrentDateForForm()
    // An unanswered, unsubmitted form defaults to today's date
    if (selectedDate.isNullOrEmpty() && !submittedForm) {
        // This call runs during composition, so it repeats on every recomposition until the caller
        // passes back a non-empty value. A null current date is sent as an empty string, which
        // leaves the condition true.
        onDateSelected(currentDate.orEmpty())
    }
    // One size, in dp, serves as the column's top padding, the row's inner padding and the gap
    // before the icon.
    val padding = 16
    Column(modifier = modifier
        .fillMaxWidth()
        .padding(top = padding.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        FormOptionsTitleUi(title = title)

        //For date input
        Row(modifier = Modifier
            .background(Color.White)
            .border(1.dp, color = Color.Gray, shape = MaterialTheme.shapes.small)
            .clickable(onClick = {
                isDatePickerVisible = true
            })
            .padding(padding.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically)
        {

            // The string goes to getDateDisplayValue even when it is null, so that helper decides
            // what an empty field shows.
            val displayValue = selectedDate.getDateDisplayValue()
            // Date Text Field
            Text(text = displayValue,
                modifier = Modifier
                    .weight(1f),
                fontSize = 16.sp)

            Icon(
                painter = painterResource(R.drawable.ic_calendar),
                contentDescription = "Open Date Picker",
                tint = Color.Gray,
                modifier = Modifier.padding(start = padding.dp)
            )
        }
        // Show the DatePicker Dialog
        if (isDatePickerVisible) {
            // On confirm, the dialog hides itself here before converting the DateAnswer to a
            // string. The dialog then calls onDismiss as well, so visibility is cleared twice.
            MyDatePickerDialog(
                date = selectedDate,
                onDateSelected = {
                    isDatePickerVisible = false
                    onDateSelected(it.convertToString())
                },
                onDismiss = { isDatePickerVisible = false })
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyDatePickerDialog(
    date: String?,
    onDateSelected: (DateAnswer) -> Unit,
    onDismiss: () -> Unit
) {
    // A null stored date gives a null initial selection, so the picker opens with no day chosen.
    val state = rememberDatePickerState(initialSelectedDateMillis = date?.getDateMillis())
    val epoch = state.selectedDateMillis
    // This local shadows the string parameter, which is read only in the line above.
    var date: LocalDate? = null
    if (epoch != null) {
        val instant = Instant.ofEpochMilli(epoch)
        // The picker's millis mark the start of the chosen day in UTC. Reading them in a zone such
        // as UTC-5 would land on the previous evening and return the wrong day.
        val zoneId = ZoneId.ofOffset("UTC", ZoneOffset.UTC)
        val zonedDateTime = instant.atZone(zoneId)

        date = zonedDateTime.toLocalDate()
    }
    DatePickerDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            TextButton(
                enabled = epoch != null,
                onClick = {
                    onDateSelected(
                        DateAnswer(
                            date?.monthValue.toString(),
                            date?.dayOfMonth.toString(),
                            date?.year.toString()
                        )
                    )
                    onDismiss()
                }
            ) {
                Text(text = stringResource(R.string.ok))
            }
        },
        dismissButton = {
            TextButton(onClick = { onDismiss() }) {
                Text(text = stringResource(R.string.cancel))
            }
        }
    ) {
        // Each tap in the picker updates state and triggers recomposition, which recomputes epoch
        // and date before the OK button is pressed.
        DatePicker(state = state)
    }
}
