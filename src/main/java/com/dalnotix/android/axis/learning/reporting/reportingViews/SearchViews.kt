/*
 * Compose views for a reporting search screen: a centered loading spinner, an empty-results
 * placeholder and a search bar. The search bar keeps the typed text in its own remembered state,
 * seeded once from initialText. It sends every edit and every clear to
 * searchViewData.setSearchQuery, so the caller's query follows the field. searchFieldEnabled
 * decides whether the field is editable and whether a back arrow or a plain search icon leads the
 * row. A keyboard Search action on nonempty text clears focus, hides the keyboard and then calls
 * onSearchClicked.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalTextInputService
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.R
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search

/**
 * The caller's modifier comes first in the chain, so whatever it sets is applied before the
 * full-width fill and the 16dp padding added here.
 */
@Composable
fun DisplayLoadingView(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(dimensionResource(id = R.dimen.margin_16dp)),
        horizontalArrangement = Arrangement.Center,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.padding(dimensionResource(id = R.dimen.margin_16dp)),
            color = colorResource(id = R.color.success_800),
        )
    }
}

/**
 * Fills all of the space it is given, and it takes no modifier, so the caller can only size it by
 * constraining its parent.
 */
@Composable
fun DisplayNoResultsView() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                horizontal = dimensionResource(id = R.dimen.margin_60dp),
                vertical = dimensionResource(id = R.dimen.margin_16dp),
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            modifier = Modifier
                .size(dimensionResource(id = R.dimen.no_result_icon_size))
                .fillMaxWidth(),
            tint = Color.Gray,
        )
        Text(
            text = stringResource(id = R.string.search_no_results),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = dimensionResource(id = R.dimen.margin_8dp),
                ),
            color = Color.Gray,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Draws a rounded, shadowed search row inside a padded outer box, with a clear button laid over
 * the row's top-end corner. The field is editable only when searchFieldEnabled is true, and the
 * outer box reacts to taps only when deviceConnected is true.
 */
@Composable
fun DisplaySearchView(
    searchFieldEnabled: Boolean,
    deviceConnected: Boolean,
    initialText: String? = null,
    searchViewData: SearchViewInterface,
    onClick: () -> Unit = {},
    searchHint: Int,
    backButtonClick: () -> Unit = {},
    padding: Dp = 16.dp,
    onSearchClicked: () -> Unit = {},
    backgroundColor: Int = R.color.white,
) {
    // Holds the last focus state the field handled, so that onFocusChanged acts only on real
    // transitions and not on repeated callbacks.
    val focus = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val inputService = LocalTextInputService.current
    // Remembered without a key, so initialText is read only on the first composition; later
    // changes to it do not reset what the user has typed.
    var text by remember {
        mutableStateOf(
            initialText ?: ""
        )
    }
    // The outer box calls onClick only when deviceConnected is true; otherwise taps on it do
    // nothing.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = colorResource(id = backgroundColor))
            .padding(horizontal = padding, vertical = 16.dp)
            .clickable(enabled = deviceConnected, onClick = onClick)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = dimensionResource(id = R.dimen.margin_5dp),
                    shape = RoundedCornerShape(dimensionResource(id = R.dimen.margin_8dp)),
                )
                .background(color = Color.White),
            horizontalArrangement = Arrangement.Start,
        ) {
            Box(
                modifier = Modifier.padding(
                    horizontal = dimensionResource(id = R.dimen.margin_16dp),
                    vertical = dimensionResource(id = R.dimen.margin_8dp),
                )
            ) {
                // When the field is editable, a gray back arrow calls backButtonClick. When it is
                // not, a neutral search icon with no click handler takes its place.
                if (searchFieldEnabled) {
                    Icon(
                        imageVector = Icons.Filled.ArrowBack,
                        contentDescription = null,
                        modifier = Modifier.clickable {
                            backButtonClick()
                        },
                        tint = Color.Gray,
                    )
                } else {
                    Icon(
                        imageVector = Icons.Filled.Search,
                        contentDescription = null,
                        tint = colorResource(id = R.color.neutral_400),
                    )
                }
            }
            Box {
                // The hint sits in the same Box as the text field and is drawn beneath it, so it
                // only shows while the text is empty. It disappears on the first character and
                // returns after a clear.
                if (text.isEmpty()) {
                    Text(
                        text = stringResource(id = searchHint),
                        modifier = Modifier.padding(vertical = dimensionResource(id = R.dimen.margin_8dp)),
                        color = Color.Gray,
                    )
                }
                // Each edit first updates the local state and then passes the same string to
                // setSearchQuery, so the query keeps pace with every keystroke.
                BasicTextField(
                    value = text,
                    onValueChange = {
                        text = it
                        searchViewData.setSearchQuery(text)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = dimensionResource(id = R.dimen.margin_8dp))
                        .focusRequester(focusRequester)
                        .onFocusChanged {
                            // Runs only while the field is enabled and only when the focus state
                            // really changes. Losing focus also hides the software keyboard,
                            // because focus can be lost without going through the Search action.
                            if (searchFieldEnabled && focus.value != it.isFocused) {
                                focus.value = it.isFocused
                                if (!it.isFocused) {
                                    inputService?.hideSoftwareKeyboard()
                                }
                            }
                        },
                    enabled = searchFieldEnabled,
                    textStyle = TextStyle(
                        color = colorResource(id = R.color.neutral_900),
                        fontStyle = FontStyle.Normal,
                    ),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = {
                        if (text.isNotEmpty()) {
                            // The Search action does nothing when the text is empty. Otherwise
                            // focus is cleared and the keyboard hidden before onSearchClicked
                            // runs, so the caller acts after input has closed.
                            focusManager.clearFocus()
                            inputService?.hideSoftwareKeyboard()
                            onSearchClicked()
                        }
                    }),
                    singleLine = true,
                    maxLines = 1,
                )

                // Keyed on Unit, so focus is requested once when the view enters composition and
                // not again on recomposition. The onDispose block is empty because there is
                // nothing to undo.
                DisposableEffect(Unit) {
                    focusRequester.requestFocus()
                    onDispose { }
                }
            }
        }

        // The clear button is aligned to the outer box's top end, so it sits over the row. Tapping
        // it empties the text and sends the empty query on, which also brings the hint back.
        if (text.isNotEmpty()) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = null,
                modifier = Modifier
                    .padding(dimensionResource(id = R.dimen.margin_8dp))
                    .align(Alignment.TopEnd)
                    .clickable {
                        text = ""
                        searchViewData.setSearchQuery(text)
                    },
                tint = Color.Gray,
            )
        }
    }
}
