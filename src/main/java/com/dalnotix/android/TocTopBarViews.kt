/*
 * Stateless composables: each takes its text, flags and callbacks as parameters and keeps no
 * state. Row text passes through HtmlUtils.fromHtml and then toString(), which keeps only the
 * result's characters and drops any styling spans. Controls that can be disabled are both made
 * inert and dimmed through Boolean.getButtonState's alpha. The toolbar and its toggle report taps
 * back through the given lambdas.
 */
package com.dalnotix.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.PlayPauseView
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ToggleButtons
import com.dalnotix.android.axis.learning.fragments.views.utils.getButtonState
import com.dalnotix.android.utils.HtmlUtils

/**
 * The TOC's app bar and list rows. The list rows indent by level: unit, exhibit, section.
 */
fun Modifier.appBarModifier(): Modifier = this.withShadow()

/**
 * The caller supplies the click; the icon content is the shared
 * LiveTocComposables.backButtonContent.
 */
@Composable
fun tocFragmentNavigationIcon(onClick: () -> Unit) {
    IconButton(onClick = onClick, content = LiveTocComposables.backButtonContent)
}

/**
 * Actions of the detail bar: Polly audio (when the exhibit has it), search, notebook and share.
 * Search and share need a connection.
 */
@Composable
fun RowScope.DisplayTopAppBarItems(
    onNotebookClicked: () -> Unit,
    onPollyButtonClick: () -> Unit,
    onPageShareClicked: () -> Unit,
    onSearchClicked: () -> Unit,
    deviceConnected: Boolean,
    pollyEnabled: Boolean,
    isPlayingState: Boolean,
) {
    // The play/pause control appears only when pollyEnabled; isPlayingState is passed straight
    // through to it.
    if (pollyEnabled) {
        PlayPauseView(playAction = onPollyButtonClick, isPlaying = isPlayingState)
    }
    // Both enabled and alpha follow deviceConnected, so offline the search button ignores taps and
    // is drawn dimmed.
    IconButton(onClick = onSearchClicked, enabled = deviceConnected, modifier = Modifier.alpha(deviceConnected.getButtonState())) {
        Icon(painterResource(R.drawable.ic_search_gray), contentDescription = stringResource(R.string.show_search))
    }
    // The notebook button has no connection check and works offline.
    IconButton(onClick = onNotebookClicked) {
        Icon(painterResource(R.drawable.ic_menu_notebook), contentDescription = "notebook")
    }
    // Share is gated exactly like search.
    IconButton(onClick = onPageShareClicked, enabled = deviceConnected, modifier = Modifier.alpha(deviceConnected.getButtonState())) {
        Icon(Icons.Filled.Share, contentDescription = "share")
    }
}

/**
 * The list bar: back, the title, and the web/offline toggle below it when it is offered.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun displayToolbar(
    toggleSelectedIndex: Int,
    showToggleOptions: Boolean,
    onNavigateUp: () -> Unit,
    onToggleStateChanged: (Int) -> Unit,
) {
    Column(modifier = Modifier.appBarModifier().background(Color.White)) {
        // Its navigation icon draws LiveTocComposables.placeholderContent, not the
        // backButtonContent that tocFragmentNavigationIcon uses; the click still goes to
        // onNavigateUp.
        TopAppBar(
            title = LiveTocComposables.tableOfContentsContent,
            navigationIcon = { IconButton(onClick = onNavigateUp, content = LiveTocComposables.placeholderContent) },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
        )
        // Labels come from R.array.inkdoc_toggle_values. toggleSelectedIndex is an index into that
        // array, and a selection is reported back as an Int index.
        if (showToggleOptions) {
            ToggleButtons(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                arrayId = R.array.inkdoc_toggle_values,
                selectedIndex = toggleSelectedIndex,
                onItemSelection = onToggleStateChanged,
            )
        }
    }
}

@Composable
fun displayInkdocTitle(title: String) {
    // Spans the full width with 16dp side padding, bold in the titleLarge style.
    Text(
        text = HtmlUtils.fromHtml(title).toString(),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        color = colorResource(R.color.neutral_900),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge,
    )
}

@Composable
fun displayUnitName(modifier: Modifier, unit: String, designation: String?, enumeration: String?) {
    // A unit row has a flat 16dp padding with no extra start indent; exhibit rows start at 32dp
    // and section rows at 48dp.
    Column(modifier = modifier.background(colorResource(R.color.neutral_50)).padding(16.dp)) {
        // The label line is shown only when designation has text, so an enumeration alone never
        // appears.
        if (!designation.isNullOrEmpty()) {
            // With designation "Unit" and enumeration null, "Unit " trims to "Unit"; with
            // enumeration "3" it reads "Unit 3".
            Text(
                text = "$designation ${enumeration ?: ""}".trim(),
                color = colorResource(R.color.neutral_600),
                style = MaterialTheme.typography.labelLarge,
            )
        }
        // The unit name is always shown, even when the label line is not.
        Text(
            text = HtmlUtils.fromHtml(unit).toString(),
            color = colorResource(R.color.neutral_900),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/**
 * A disabled exhibit is dimmed and ignores taps; the selected one is drawn on the action tint.
 */
@Composable
fun displayExhibitName(
    modifier: Modifier,
    exhibit: String,
    enabled: Boolean,
    isSelectedExhibit: Boolean,
    onExhibitClick: () -> Unit,
) {
    // alpha, background and clickable come before padding, so the whole padded row is tinted,
    // dimmed and tappable. Selection changes background, text colour and weight together.
    Text(
        text = HtmlUtils.fromHtml(exhibit).toString(),
        modifier = modifier
            .alpha(enabled.getButtonState())
            .background(colorResource(if (isSelectedExhibit) R.color.action_50 else R.color.white))
            .clickable(enabled = enabled, onClick = onExhibitClick)
            .padding(start = 32.dp, end = 16.dp, top = 12.dp, bottom = 12.dp),
        color = colorResource(if (isSelectedExhibit) R.color.action_800 else R.color.neutral_900),
        fontWeight = if (isSelectedExhibit) FontWeight.Bold else FontWeight.Normal,
        style = MaterialTheme.typography.bodyLarge,
    )
}

/**
 * Unlike exhibits, sections have no selected state: text is always action_800. They are indented
 * to 48dp, with 8dp vertical padding instead of 12dp.
 */
@Composable
fun displaySectionName(modifier: Modifier, name: String, enabled: Boolean, onSectionClick: () -> Unit) {
    Text(
        text = HtmlUtils.fromHtml(name).toString(),
        modifier = modifier
            .alpha(enabled.getButtonState())
            .clickable(enabled = enabled, onClick = onSectionClick)
            .padding(start = 48.dp, end = 16.dp, top = 8.dp, bottom = 8.dp),
        color = colorResource(R.color.action_800),
        style = MaterialTheme.typography.bodyMedium,
    )
}
