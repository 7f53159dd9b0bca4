/*
 * Renders an address form from a pipe-separated list of subfield keys, showing one labelled
 * single-line text field for each requested address part. AddressFormDetails splits the key list,
 * walks the AddressField entries in enum order and passes each matching key to AddressElements.
 * AddressElements takes that part's label from Sublabels and its current value from
 * FullAddressData, then draws an AddressFieldView. Each edit goes back up as a new FullAddressData
 * that holds only the changed part, so the caller has to merge it into the data it keeps.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dalnotix.android.forms.FormOptionsTitleUi
import com.dalnotix.android.forms.api.AddressField
import com.dalnotix.android.forms.api.FullAddressData
import com.dalnotix.android.forms.api.Sublabels
import theme.AppTheme

@Composable
fun AddressElements(
    sublabels: Sublabels?,
    data: FullAddressData?,
    onValueChange: (FullAddressData) -> Unit,
    addressField: String
) {
    // A key that matches no AddressField type falls through every branch and draws nothing. If
    // sublabels or data is null, the field still appears, with an empty label or value.
    when (addressField) {
        AddressField.STREET.type -> AddressFieldView(
            sublabels?.addrLine1
                ?: "",
            data?.addrLine1 ?: ""
        ) {
            // Only addrLine1 is passed to the new object; the other parts of data are not copied
            // into it. Example: typing "5" after a street of "Main" emits an object whose
            // addrLine1 is "Main5" and nothing else from data.
            onValueChange(
                FullAddressData(
                    addrLine1 = it
                )
            )
        }
        AddressField.STREET2.type -> AddressFieldView(
            sublabels?.addrLine2
                ?: "",
            data?.addrLine2 ?: ""
        ) {
            onValueChange(
                FullAddressData(
                    addrLine2 = it
                )
            )
        }
        AddressField.CITY.type -> AddressFieldView(
            sublabels?.city ?: "",
            data?.city ?: ""
        ) {
            onValueChange(
                FullAddressData(
                    city = it
                )
            )
        }
        AddressField.STATE.type -> AddressFieldView(
            sublabels?.state ?: "",
            data?.state ?: ""
        ) {
            onValueChange(
                FullAddressData(
                    state = it
                )
            )
        }
        AddressField.ZIP.type -> AddressFieldView(
            sublabels?.postal ?: "",
            data?.postal ?: ""
        ) {
            onValueChange(
                FullAddressData(
                    postal = it
                )
            )
        }

        AddressField.COUNTRY.type -> AddressFieldView(
            sublabels?.country ?: "",
            data?.country ?: ""
        ) {
            onValueChange(
                FullAddressData(
                    country = it
                )
            )
        }
    }
}

@Composable
fun AddressFieldView(label: String, value: String, onValueChange: (String) -> Unit) {
    var isFocused by remember { mutableStateOf(false) }
    Column {
        Text(text = label, style = MaterialTheme.typography.bodyLarge)
        // The field is fully controlled: it shows only what comes back in value. If the caller
        // does not store the emitted text and recompose with it, typing seems to do nothing.
        TextField(
            value = value,
            onValueChange = { onValueChange(it) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, end = 8.dp)
                .background(Color.White)
                .border(1.dp, Color.LightGray, MaterialTheme.shapes.medium)
                .onFocusChanged { focusState ->
                    isFocused = focusState.isFocused
                },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onDone = { isFocused = false }),
            maxLines = 1,
            colors = gettextFieldColors()
        )
        // The Column stacks the fields, so this spacer leaves a 16dp gap below each one, including
        // the last.
        Spacer(modifier = Modifier.height(16.dp))
    }
}

@Composable
fun AddressFormDetails(
    modifier: Modifier,
    title: String,
    data: FullAddressData?,
    subfields: String?,
    sublabels: Sublabels?,
    onValueChange: (FullAddressData) -> Unit
) {
    // When subfields is null or empty, nothing is drawn, not even the title.
    if (!subfields.isNullOrEmpty()) {
        Column(modifier = modifier.fillMaxWidth()) {
            FormOptionsTitleUi(title = title)
            // For example, "a|b" splits into ["a", "b"], and "" between two pipes becomes an empty
            // key that matches nothing.
            val fieldArray = subfields.split("|")

            // These are in the desired display order
            AddressField.entries.forEach {
                // contains needs an exact string match, so a key with spaces around it or a
                // different letter case is skipped.
                if (fieldArray.contains(it.type)) AddressElements(
                    sublabels,
                    data,
                    onValueChange,
                    it.type
                )
            }
        }
    }
}

@Composable
@Preview
fun AddressFormPreview() {
    // The preview uses fixed labels, empty values and no-op callbacks, so its fields never show
    // typed text.
    AppTheme {
        Row {
            FormOptionsTitleUi(title = "Address")

            Column {
                Column(modifier = Modifier.fillMaxWidth()) {
                    AddressFieldView(label = "Street Address", value = "", onValueChange = {})
                }
                Spacer(modifier = Modifier.height(16.dp))
                Column(modifier = Modifier.fillMaxWidth()) {
                    // City and State share one row. Their facing 8dp paddings leave a 16dp gap
                    // between them.
                    Row(horizontalArrangement = Arrangement.SpaceEvenly) {
                        Column(modifier = Modifier.padding(end = 8.dp)) {
                            AddressFieldView(label = "City", value = "", onValueChange = {})
                        }
                        Column(modifier = Modifier.padding(start = 8.dp, ) ) {
                            AddressFieldView(label = "State", value = "", onValueChange = {})
                        }
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                Column(modifier = Modifier.fillMaxWidth()) {
                    // spacedBy(8dp) adds its gap on top of the inner 8dp paddings, so Zip Code and
                    // Country end up further apart than City and State.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Column(modifier = Modifier.padding(end = 8.dp)) {
                            AddressFieldView(label = "Zip Code", value = "", onValueChange = {})
                        }
                        Column(modifier = Modifier.padding(start = 8.dp, )) {
                            AddressFieldView(label = "Country", value = "", onValueChange = {})
                        }
                    }
                }
            }
        }
    }
}
