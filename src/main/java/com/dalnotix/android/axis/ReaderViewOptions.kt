/*
 * Lays out a full-width row that offers a live-view button and a download-content button, with
 * previews for two reader modes. The live-view button appears only in the with-options mode, and
 * both buttons depend on whether a device is connected. Both click actions are passed in by the
 * caller.
 */
package com.dalnotix.android.axis

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.dalnotix.android.R
import com.dalnotix.android.ReaderViewMode

@Composable
fun ViewSwitchAndDownloadRow(
    inkdocViewType: ReaderViewMode?,
    deviceConnected: Boolean,
    onShowLiveView: () -> Unit,
    handleButtonClick: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // A null mode or any other mode hides the live-view button, leaving the download button as
        // the row's only child.
        if (inkdocViewType == ReaderViewMode.READER_VIEW_WITH_OPTIONS) {
            TocShowLiveViewButton(
                deviceConnected = deviceConnected,
                onClick = onShowLiveView
            )
        }
        // Disabled while no device is connected, so handleButtonClick cannot fire then.
        TocContentButton(
            text = stringResource(R.string.axis_notices_download_content_button_text),
            enabled = deviceConnected,
            onClick = handleButtonClick
        )
    }
}

/**
 * Renders the reader-only mode, where only the download button shows.
 */
@Composable
@Preview
fun ViewSwitchAndDownloadRowPreview() {
    ViewSwitchAndDownloadRow(
        inkdocViewType = ReaderViewMode.READER_VIEW_ONLY,
        deviceConnected = true,
        onShowLiveView = {},
        handleButtonClick = {}
    )
}

/**
 * Renders the with-options mode, where both buttons share the row.
 */
@Composable
@Preview
fun ViewSwitchAndDownloadRowWithOptionPreview() {
    ViewSwitchAndDownloadRow(
        inkdocViewType = ReaderViewMode.READER_VIEW_WITH_OPTIONS,
        deviceConnected = true,
        onShowLiveView = {},
        handleButtonClick = {}
    )
}
