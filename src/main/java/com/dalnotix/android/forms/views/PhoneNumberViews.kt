/*
 * Draws a phone number form field in Compose, either as one masked input or as separate country,
 * area and phone inputs. PhoneNumberView picks the layout from inputMask, then hands the value to
 * MaskedNumberDisplay or to ElementWithColumn fields. These composables keep no phone data of
 * their own: the caller holds the PhoneNumberData and must pass the updated value back in, or the
 * typed text does not show. Each callback builds a new PhoneNumberData from only the edited part.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dalnotix.android.forms.FormOptionsTitleUi
import com.dalnotix.android.forms.api.OptionStatus
import com.dalnotix.android.forms.api.PhoneNumberData
import com.dalnotix.android.forms.api.Sublabels
import com.dalnotix.android.forms.utils.formatPhoneNumber
import theme.AppTheme

// Constants for phone number formatting
private const val INPUT_MASK_ENABLE = "enable"
/**
 * Limits the digits after non-digits are stripped, so format characters do not count: "(555)
 * 123-4567" holds 10 digits and is accepted, while one more digit is rejected.
 */
private const val MAX_PHONE_LENGTH = 10
/**
 * Only the placeholder text uses this swap; the value typed in is never changed by it.
 */
private const val PLACEHOLDER_CHAR = '#'
private const val PLACEHOLDER_REPLACEMENT = '0'

/**
 * Elemental composable for phone number components with labels
 */
@Composable
fun ElementWithColumn(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    label: String
) {
    var isFocused by remember { mutableStateOf(false) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The field is controlled by value and passes the raw text up unchanged, with no digit
        // filtering or length limit. Done only clears the local focus flag.
        TextField(
            value = value,
            onValueChange = { onValueChange(it) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, end = 8.dp, bottom = 8.dp)
                .background(Color.White)
                .border(1.dp, Color.Gray, MaterialTheme.shapes.small)
                .onFocusChanged { isFocused = it.isFocused },
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = { isFocused = false }
            ),
            maxLines = 1,
            colors = gettextFieldColors()
        )
        // Shown below its field as a small caption; an empty string still takes a Text slot.
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Masked number display component
 */
@Composable
fun MaskedNumberDisplay(
    data: PhoneNumberData?,
    onValueChange: (PhoneNumberData) -> Unit,
    inputMaskValue: String?
) {
    var isFocused by remember { mutableStateOf(false) }
    // The controller can be null, so it is hidden with a safe call on Done.
    val keyboardController = LocalSoftwareKeyboardController.current

    // The TextFieldValue is rebuilt on every recomposition with the cursor at the end of the text.
    // Each accepted edit therefore moves the cursor to the end, even when the user typed in the
    // middle.
    TextField(
        value = TextFieldValue(
            text = data?.full ?: "",
            selection = TextRange(data?.full?.length ?: 0)
        ),
        onValueChange = { newValue ->
            val unmaskedNumber = newValue.text.replace(Regex("[^\\d]"), "")
            
            if (unmaskedNumber.length <= MAX_PHONE_LENGTH) {
                // Input with more than 10 digits never reaches this line, so no callback fires and
                // the field keeps its last value. For example, typing an eleventh digit after
                // "5551234567" has no effect.
                val formattedWithMask = formatPhoneNumber(unmaskedNumber)
                // Only full is set; area, country and phone are not taken from the old data.
                onValueChange(PhoneNumberData(full = formattedWithMask))
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, end = 8.dp, bottom = 8.dp)
            .background(Color.White)
            .border(1.dp, Color.Gray, MaterialTheme.shapes.small)
            .onFocusChanged { isFocused = it.isFocused },
        keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                isFocused = false
                keyboardController?.hide()
            }
        ),
        // While empty, show the mask with its placeholder characters as zeros
        placeholder = {
            if (data?.full.isNullOrEmpty() && inputMaskValue != null) {
                // Shown only while full is null or empty and a mask is given. A mask "(###)
                // ###-####" appears as "(000) 000-0000".
                Text(
                    text = inputMaskValue.replace(PLACEHOLDER_CHAR, PLACEHOLDER_REPLACEMENT)
                )
            }
        },
        maxLines = 1,
        colors = gettextFieldColors()
    )
}

/**
 * Preview for Phone Form
 */
@Preview(showBackground = true)
@Composable
fun PhoneFormPreview() {
    AppTheme {
        // inputMask "enable" matches INPUT_MASK_ENABLE, so the preview shows the masked path with
        // the full value "0".
        PhoneNumberView(
            modifier = Modifier,
            title = "What is your phone number?",
            inputMask = "enable",
            inputMaskValue = "111",
            sublabels = Sublabels(
                area = "Area Code:",
                phone = "Phone Number:",
                country = "Country Code:",
                masked = "11111",
                full = "Complete phone number"
            ),
            countryCode = "yes",
            value = PhoneNumberData(
                country = "0",
                phone = "0",
                area = "0",
                full = "0"
            ),
            onValueChange = {}
        )
    }
}

/**
 * Visual design for Phone Form
 */
@Composable
fun PhoneNumberView(
    modifier: Modifier,
    title: String,
    inputMask: String?,
    inputMaskValue: String?,
    sublabels: Sublabels?,
    countryCode: String?,
    value: PhoneNumberData?,
    onValueChange: (PhoneNumberData) -> Unit
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title sits above both layouts.
        FormOptionsTitleUi(title)

        // The match is exact and case-sensitive, so null or any other string such as "Enable"
        // leads to the split fields.
        if (inputMask != null && inputMask == INPUT_MASK_ENABLE) {
            MaskedNumberDisplay(
                data = value,
                onValueChange = onValueChange,
                inputMaskValue = inputMaskValue
            )
            // The masked sublabel appears only in this layout and only when it is present.
            sublabels?.masked?.let { masked ->
                Text(
                    text = masked,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        } else {
            // The weights split the row: with the country field present, phone takes 2 of 4 parts
            // (half the width); without it, 2 of 3.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The country field is shown only when countryCode equals OptionStatus.YES.type.
                // Otherwise, the row has just the area and phone fields.
                if (countryCode == OptionStatus.YES.type) {
                    // Missing sublabels or values fall back to empty strings, so the field still
                    // shows.
                    ElementWithColumn(
                        modifier = Modifier.weight(1f),
                        value = value?.country ?: "",
                        onValueChange = { onValueChange(PhoneNumberData(country = it)) },
                        label = sublabels?.country ?: ""
                    )
                }

                // Like the other split fields, this passes up a PhoneNumberData holding only area,
                // so the caller must merge it with the parts it already has.
                ElementWithColumn(
                    modifier = Modifier.weight(1f),
                    value = value?.area ?: "",
                    onValueChange = { onValueChange(PhoneNumberData(area = it)) },
                    label = sublabels?.area ?: ""
                )

                ElementWithColumn(
                    modifier = Modifier.weight(2f),
                    value = value?.phone ?: "",
                    onValueChange = { onValueChange(PhoneNumberData(phone = it)) },
                    label = sublabels?.phone ?: ""
                )
            }
        }
    }
}
