/*
 * Builds the Compose widgets a form screen is made of: titled single-line, numeric and tall text
 * boxes, an email field that checks its own input, a progress badge and a submission dialog. The
 * three Display...EditText boxes are controlled by their caller, which passes the current text and
 * must write each string handed to onValueChange back into textValue, or typed characters will not
 * appear. EmailView instead keeps its own text and reports to its caller only entries that pass
 * both isValidEmail and isValidDomain. The dialog appears and disappears only through the
 * showDialog flag its caller passes in.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.compose.MyCoursesProgress
import com.dalnotix.android.forms.FormOptionsTitleUi
import com.dalnotix.android.forms.api.FormData
import com.dalnotix.android.forms.utils.getProgressIntValue
import com.dalnotix.android.forms.utils.isValidDomain

/**
 * Titled single-line box that asks for a numeric keyboard and closes the soft keyboard when Done
 * is pressed.
 */
@Composable
fun DisplayFormNumberEditText(
    modifier: Modifier = Modifier,
    title: String,
    textValue: String,
    onValueChange: (String) -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    // The controller can be null when no software keyboard is available, which is why hide() is
    // called through a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        FormOptionsTitleUi(title)
        // KeyboardType.Number only asks the input method for a numeric layout; pasted or
        // hardware-keyboard text still reaches onValueChange unfiltered, so the caller has to
        // check that the value is a number.
        BasicTextField(
            value = textValue,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .border(1.dp, Color.Gray, MaterialTheme.shapes.small)
                .padding(8.dp)
                .onFocusChanged {
                    isFocused = it.isFocused
                },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = {
                isFocused = false
                keyboardController?.hide()
            })
        )
    }
}

/**
 * Titled multi-line box of fixed height for longer free-text answers.
 */
@Composable
fun DisplayLongEditText(
    modifier: Modifier = Modifier,
    title: String,
    textValue: String,
    onValueChange: (String) -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        FormOptionsTitleUi(title)

        // The 200dp height stays fixed whatever the content, so long text scrolls inside the box
        // instead of growing the form.
        BasicTextField(
            value = textValue,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .background(Color.White)
                .border(1.dp, Color.Gray, MaterialTheme.shapes.small)
                .padding(8.dp)
                .onFocusChanged { isFocused = it.isFocused },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = {
                isFocused = false
            })
        )
    }
}

/**
 * Shows a fraction of completion as a ring with a percentage label beside it, both inside a 65dp
 * square.
 */
@Composable
fun DisplayProgressView(progressValue: Float) {
    Row(
        modifier = Modifier.size(65.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        MyCoursesProgress(
            percent = progressValue,
            modifier = Modifier.wrapContentSize())
        // The value is scaled to percent before conversion and the result is clamped, e.g. 0.42
        // becomes 42.0, and 1.3 becomes 130.0, whose integer is then shown as 100.
        Text(
            text = stringResource(
                R.string.manager_detail_item_progress_text,
                getProgressIntValue(progressValue * 100).coerceIn(0,100)
            ),
            modifier = Modifier.padding(start=4.dp),
            style = MaterialTheme.typography.bodyMedium.copy(color = colorResource(id = R.color.neutral_600))
        )
    }
}

@Composable
fun DisplayShortEditText(
    modifier: Modifier = Modifier,
    title: String,
    textValue: String,
    onValueChange: (String) -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        FormOptionsTitleUi(title)

        BasicTextField(
            value = textValue,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .border(1.dp, Color.Gray, MaterialTheme.shapes.small)
                .padding(8.dp)
                .onFocusChanged { isFocused = it.isFocused },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = {
                isFocused = false
            })
        )
    }

}

/**
 * Email field that validates on every keystroke, marks itself as in error and shows a message
 * under the field while the text is invalid.
 */
@Composable
fun EmailView(
    question: FormData,
    title: String,
    emailValue: String?,
    onEmailChange: (String) -> Unit,
    modifier: Modifier
) {
    // With no keys, the initial value is read only on first composition, so later changes to
    // emailValue do not replace what the user typed; the text also survives configuration changes.
    var email by rememberSaveable { mutableStateOf(emailValue ?: "") }
    // Starts as true so that no error is shown before the user has typed anything.
    var isEmailValid by rememberSaveable { mutableStateOf(true) }
    var isFocused by remember { mutableStateOf(false) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        FormOptionsTitleUi(title)

        OutlinedTextField(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, end = 8.dp)
                .background(Color.White)
                .border(1.dp, Color.Gray, MaterialTheme.shapes.medium)
                .onFocusChanged { isFocused = it.isFocused },
            value = email,
            onValueChange = { newEmail ->
                email = newEmail
                isEmailValid =
                    isValidEmail(newEmail) && isValidDomain(newEmail, question.qid)
                if (isEmailValid) {
                    // Only text that passes both checks reaches the caller, so while the user is
                    // partway through an address such as "ann@site" the caller keeps the last
                    // valid value it received.
                    onEmailChange(newEmail)
                }
            },
            label = { Text(text = question.labelText ?: "") }, // Label
            placeholder = {
                question.hint?.let { Text(text = it) }
            }, // Placeholder text
            isError = !isEmailValid,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = {
                isFocused = false
            }),
            maxLines = 1,
            colors = gettextFieldColors()
        )

        // The sub-label is rendered only when the question provides one.
        question.subLabel?.let {
            Text(
                modifier = Modifier.padding(top = 8.dp),
                text = it,
                fontSize = 12.sp
            )
        }

        // Shown together with the isError styling whenever the latest edit failed either check.
        if (!isEmailValid) {
            Text(
                modifier = Modifier.padding(top = 8.dp),
                text = stringResource(R.string.email_error_message),
                color = Color.Red,
                fontSize = 12.sp
            ) // Positioned at the bottom left, below the OTF
        }
    }
}

/**
 * Preview for [EmailView] component.
 */
@Preview
@Composable
fun EmailViewPreview() {
    // Empty FormData fields leave the label and placeholder blank in the preview.
    EmailView(
        question = FormData("", "", "", "", ""),
        title = "Email",
        emailValue = null,
        onEmailChange = {},
        modifier = Modifier
    )
}

/**
 * Confirmation dialog whose visibility belongs entirely to the caller.
 */
@Composable
fun ShowSubmissionAlert(showDialog: Boolean, onOkayClicked: () -> Unit) {
    if (showDialog) {
        // onDismissRequest does nothing, so tapping outside or pressing back leaves the dialog
        // open; it closes only when the onOkayClicked handler sets showDialog to false.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(
                    onClick = { onOkayClicked() },
                    colors = ButtonDefaults.textButtonColors(
                        containerColor = colorResource(id = R.color.action_800)
                    )
                ) {
                    Text(text = "Okay")
                }
            },
            title = { Text(text = "Submission successful") },
            text = { Text(text = "Your form has been submitted.") }
        )
    }
}

/**
 * Transparent indicator colours hide the text field's own underline, so the visible outline is the
 * border modifier EmailView applies; disabled text is transparent as well.
 */
@Composable
fun gettextFieldColors(): TextFieldColors = TextFieldDefaults.colors(
    disabledTextColor = Color.Transparent,
    cursorColor = Color.Black,
    focusedIndicatorColor = Color.Transparent,
    unfocusedIndicatorColor = Color.Transparent,
    disabledIndicatorColor = Color.Transparent,
    focusedLabelColor = Color.Gray
)

/**
 * Returns true for empty input so a cleared field shows no error, otherwise requires a
 * whole-string match of the pattern below.
 */
fun isValidEmail(email: String): Boolean {
    // Allow empty email (don't show error for empty string)
    if (email.isEmpty()) return true

    // Regular expression pattern for non-empty email
    val pattern = "^[A-Za-z](.*)([@]{1})(.{1,})(\\.)(.{1,})"
    return email.matches(Regex(pattern))
}
