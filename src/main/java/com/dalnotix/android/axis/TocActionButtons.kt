/*
 * Builds the Compose buttons and action rows around a reader's table of contents: search,
 * glossary, search-for, live-view and a generic content button. Each button is disabled when its
 * flag is false, and its alpha comes from getButtonState on that flag. ShowReaderViewTocAndActions
 * is the entry point. It switches on the UpdateAction, draws the download or update action block,
 * shows a loading view while the state is LOADING, and then lists the TOC items in every case
 * except download. In the OTHER and update paths, the live-view button appears only for
 * READER_VIEW_WITH_OPTIONS and only while live view is not already enabled.
 */
package com.dalnotix.android.axis

import android.text.Html
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.ReaderViewMode
import com.dalnotix.android.TocData
import com.dalnotix.android.UpdateAction
import com.dalnotix.android.axis.learning.fragments.views.utils.getButtonState
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView

/**
 * Plain-text label shared by the search and live-view buttons, and used as the fallback for the
 * search-for button. Its colour, size and line height match AnnotatedButtonContent, so plain and
 * styled labels line up when shown side by side.
 */
@Composable
internal fun TocButtonContent(text: String) {
    Text(
        text = text,
        color = colorResource(R.color.action_800),
        fontSize = 14.sp,
        lineHeight = 20.sp
    )
}

/**
 * Same styling as TocButtonContent but takes an AnnotatedString, so callers can mix a bold prefix
 * with normal-weight text in one label.
 */
@Composable
private fun AnnotatedButtonContent(text: AnnotatedString) {
    Text(
        text = text,
        color = colorResource(R.color.action_800),
        fontSize = 14.sp,
        lineHeight = 20.sp
    )
}

@Composable
fun TocShowSearchButton(deviceConnected: Boolean, onClick: () -> Unit) {
    // The enabled flag and the alpha both derive from deviceConnected, so a disconnected device
    // gets a button that cannot be clicked and is drawn with whatever alpha getButtonState returns
    // for false.
    TextButton(
        onClick = onClick,
        modifier = Modifier
            .alpha(deviceConnected.getButtonState())
            .wrapContentSize()
            .background(colorResource(R.color.white)),
        enabled = deviceConnected,
        shape = MaterialTheme.shapes.small,
        contentPadding = PaddingValues(16.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The contentDescription is null, so accessibility services read only the text label
            // that follows.
            Icon(
                painter = painterResource(R.drawable.ic_search_gray),
                contentDescription = null,
                modifier = Modifier.padding(8.dp)
            )
            TocButtonContent(stringResource(R.string.show_search))
        }
    }
}

/**
 * Preview only; it renders the connected state with a no-op click.
 */
@Preview
@Composable
fun TocShowSearchButtonPreview() {
    TocShowSearchButton(deviceConnected = true, onClick = {})
}

/**
 * Renders one of two buttons. When glossaryMatch is null, it shows a generic "show glossary"
 * button wired to onClick. Otherwise it shows a "define" button wired to onDefine, whose label
 * appends the match to a bold prefix.
 */
@Composable
fun TocShowGlossaryButton(
    deviceConnected: Boolean,
    glossaryMatch: String?,
    onDefine: () -> Unit,
    onClick: () -> Unit
) {
    // Null is the only case that selects the generic button; an empty string still takes the
    // define branch and shows the prefix with nothing after it.
    if (glossaryMatch == null) {
        Row {
            TextButton(
                onClick = onClick,
                modifier = Modifier
                    .alpha(deviceConnected.getButtonState())
                    .wrapContentSize()
                    .background(colorResource(R.color.white)),
                enabled = deviceConnected,
                shape = MaterialTheme.shapes.small,
                contentPadding = PaddingValues(16.dp)
            ) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_glossary),
                        contentDescription = null,
                        modifier = Modifier.padding(8.dp)
                    )
                    TocButtonContent(stringResource(R.string.show_glossary))
                }
            }
        }
    } else {
        Row {
            TextButton(
                onClick = onDefine,
                modifier = Modifier
                    .alpha(deviceConnected.getButtonState())
                    .wrapContentSize()
                    .background(colorResource(R.color.white)),
                enabled = deviceConnected,
                shape = MaterialTheme.shapes.small,
                contentPadding = PaddingValues(16.dp)
            ) {
                // This branch uses Image with horizontal-only padding, while the null branch uses
                // Icon with 8.dp on every side, so the two variants differ slightly in height and
                // tint handling.
                Image(
                    painter = painterResource(R.drawable.ic_glossary),
                    contentDescription = null,
                    modifier = Modifier.padding(horizontal = 8.dp)
                )
                // The label is built in two spans: the search_define resource in bold, then the
                // match in normal weight. No separator is inserted, so any space between them must
                // come from the resource string.
                AnnotatedButtonContent(buildAnnotatedString {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append(stringResource(R.string.search_define))
                    }
                    withStyle(SpanStyle(fontWeight = FontWeight.Normal)) {
                        // fromHtml parses the match as HTML and toString keeps only its text, so
                        // tags are dropped and entities are decoded. For example, "a &amp;
                        // <b>b</b>" becomes "a & b".
                        val definition = Html.fromHtml(glossaryMatch, Html.FROM_HTML_MODE_LEGACY)
                        append(definition.toString())
                    }
                })
            }
        }
    }
}

@Preview
@Composable
fun TocShowGlossaryButtonPreview() {
    // The preview passes "build" as the match, so it shows the define variant with the bold prefix
    // followed by "build".
    TocShowGlossaryButton(true, "build", onDefine = { }){}
}

/**
 * The caller's modifier receives the alpha and size modifiers. Unlike the other TOC buttons, no
 * white background is added here, so the button shows whatever lies behind it.
 */
@Composable
fun TocShowSearchForButton(modifier: Modifier = Modifier, deviceConnected: Boolean, query: String?, onClick: () -> Unit) {
    Row {
        TextButton(
            onClick = onClick,
            modifier = modifier
                .alpha(deviceConnected.getButtonState())
                .wrapContentSize(),
            enabled = deviceConnected,
            shape = MaterialTheme.shapes.small,
            contentPadding = PaddingValues(16.dp)
        ) {
            Image(
                painter = painterResource(R.drawable.ic_search_gray),
                contentDescription = null,
                modifier = Modifier.padding(horizontal = 8.dp)
            )

            // A null or empty query falls back to the plain search_hint label. Any other query is
            // shown after a bold search_for prefix, decoded from HTML in the same way as the
            // glossary match.
            if (query != null && query.isNotEmpty()) {
                AnnotatedButtonContent(buildAnnotatedString {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(stringResource(R.string.search_for)) }
                    withStyle(SpanStyle(fontWeight = FontWeight.Normal)) {
                        append(Html.fromHtml(query, Html.FROM_HTML_MODE_LEGACY).toString())
                    }
                })
            } else {
                TocButtonContent(stringResource(R.string.search_hint))
            }
        }
    }
}

/**
 * Same layout as TocShowSearchButton, but with the live-view icon and label. It is only reached
 * through the helpers below, which decide when it appears.
 */
@Composable
fun TocShowLiveViewButton(deviceConnected: Boolean, onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = Modifier
            .alpha(deviceConnected.getButtonState())
            .wrapContentSize()
            .background(colorResource(R.color.white)),
        enabled = deviceConnected,
        shape = MaterialTheme.shapes.small,
        contentPadding = PaddingValues(16.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_live_view),
                contentDescription = null,
                modifier = Modifier.padding(8.dp)
            )
            TocButtonContent(stringResource(R.string.show_live_view))
        }
    }
}

/**
 * Unlike the TextButton-based buttons above, this is a clickable Box. Here enabled drives both the
 * click handling and the alpha, and the text defaults to the download-content string resource.
 */
@Composable
fun TocContentButton(
    text: String = stringResource(id = R.string.axis_notices_download_content_button_text),
    enabled: Boolean, // For button disabling capabilities
    contentAlignment: Alignment = Alignment.Center,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .alpha(enabled.getButtonState())
            .background(colorResource(id = R.color.white))
            .clickable(enabled = enabled) {
                onClick.invoke()
            },
        contentAlignment = contentAlignment
    ) {
        Column {
            Row(
                modifier = Modifier.padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = text,
                    modifier = Modifier.padding(start = dimensionResource(R.dimen.margin_8dp)),
                    color = colorResource(id = R.color.action_800),
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                )
            }
        }
    }
}

/**
 * Selects the layout from buttonState. A null value, or any UpdateAction not listed here, hits the
 * else branch and draws nothing, including no TOC items and no loading view.
 */
@Composable
fun ShowReaderViewTocAndActions(
    buttonState: UpdateAction?,
    inkdocViewType: ReaderViewMode?,
    deviceConnected: Boolean,
    onShowLiveView: () -> Unit,
    handleButtonClick: () -> Unit,
    data: TocData?,
    liveViewEnabled: Boolean,
    navigateToExhibit: (String) -> Unit,
    selectedExhibitId: String?,
    inkdocLoadingState: NetworkState?,
    navigateToPageSection: (chapterGuid: String, sectionGuid: String) -> Unit
) {
    when (buttonState) {
        // The download state draws only the action block and the optional loading view;
        // ReaderViewTocItems is not called, so no TOC entries are listed until the state changes.
        UpdateAction.DOWNLOAD -> {
            TocDownloadStateActions(
                inkdocViewType = inkdocViewType,
                deviceConnected = deviceConnected,
                liveViewEnabled = liveViewEnabled,
                onShowLiveView = onShowLiveView,
                handleButtonClick = handleButtonClick,
            )
            // The loading view appears only when the state equals LOADING; null and every other
            // NetworkState show nothing here.
            if (inkdocLoadingState != null) {
                if (inkdocLoadingState == NetworkState.LOADING) {
                    DisplayLoadingView()
                }
            }
        }

        // Here the live-view button and its leading divider come from
        // ShowLiveViewButtonWithDividers and appear only when live view is off. The divider after
        // it is drawn unconditionally, so at least one divider always separates the actions from
        // the loading view and items.
        UpdateAction.OTHER -> {
            if (!liveViewEnabled) {
                ShowLiveViewButtonWithDividers(inkdocViewType, deviceConnected, onShowLiveView)
            }
            Divider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 1.dp,
                color = colorResource(R.color.neutral_600).copy(alpha = 0.2f),
            )

            if (inkdocLoadingState != null) {
                if (inkdocLoadingState == NetworkState.LOADING) {
                    DisplayLoadingView()
                }
            }
            // Items are always passed enabled = true, whatever deviceConnected is, so TOC
            // navigation does not depend on the device connection here.
            ReaderViewTocItems(
                data = data,
                enabled = true,
                navigateToExhibit = navigateToExhibit,
                selectedExhibitId = selectedExhibitId,
                navigateToPageSection = navigateToPageSection
            )
        }

        // UPDATE and APPLY_UPDATE share one layout: update actions, an optional loading view, then
        // the TOC items. Children are emitted in that order.
        UpdateAction.UPDATE, UpdateAction.APPLY_UPDATE -> {
            TocUpdateStateActions(
                inkdocViewType = inkdocViewType,
                deviceConnected = deviceConnected,
                liveViewEnabled = liveViewEnabled,
                onShowLiveView = onShowLiveView
            )
            if (inkdocLoadingState != null) {
                if (inkdocLoadingState == NetworkState.LOADING) {
                    DisplayLoadingView()
                }
            }
            ReaderViewTocItems(
                data = data,
                enabled = true,
                navigateToExhibit = navigateToExhibit,
                selectedExhibitId = selectedExhibitId,
                navigateToPageSection = navigateToPageSection
            )
        }

        else -> {}
    }
}

/**
 * It draws a single divider followed by the live-view button, and only when the view mode is
 * READER_VIEW_WITH_OPTIONS. A null or any other mode draws nothing at all.
 */
@Composable
private fun ShowLiveViewButtonWithDividers(
    inkdocViewType: ReaderViewMode?,
    deviceConnected: Boolean,
    onShowLiveView: () -> Unit
) {
    if (inkdocViewType == ReaderViewMode.READER_VIEW_WITH_OPTIONS) {
        Divider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = colorResource(R.color.neutral_600).copy(alpha = 0.2f),
        )
        TocShowLiveViewButton(deviceConnected, onClick = onShowLiveView)
    }
}

// Update state composables
@Composable
private fun TocUpdateStateActions(
    inkdocViewType: ReaderViewMode?,
    deviceConnected: Boolean,
    liveViewEnabled: Boolean,
    onShowLiveView: () -> Unit
) {
    // The top divider is drawn even when live view is enabled, so the update block is never empty.
    Divider(
        modifier = Modifier.fillMaxWidth(),
        thickness = 1.dp,
        color = colorResource(R.color.neutral_600).copy(alpha = 0.2f),
    )
    // With live view off but a mode other than READER_VIEW_WITH_OPTIONS, the button is skipped
    // while the second divider is still drawn. Two dividers then sit back to back.
    if (!liveViewEnabled) {
        if (inkdocViewType == ReaderViewMode.READER_VIEW_WITH_OPTIONS) {
            TocShowLiveViewButton(deviceConnected, onClick = onShowLiveView)
        }
        Divider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = colorResource(R.color.neutral_600).copy(alpha = 0.2f),
        )
    }
}


/**
 * handleButtonClick reaches the screen only through ViewSwitchAndDownloadRow, which is called just
 * when live view is off. With live view enabled, this block is a single divider.
 */
@Composable
private fun TocDownloadStateActions(
    inkdocViewType: ReaderViewMode?,
    deviceConnected: Boolean,
    liveViewEnabled: Boolean,
    onShowLiveView: () -> Unit,
    handleButtonClick: () -> Unit
) {
    Divider(
        modifier = Modifier.fillMaxWidth(),
        thickness = 1.dp,
        color = colorResource(R.color.neutral_600).copy(alpha = 0.2f),
    )
    // The closing divider is drawn only together with the row, so it never appears on its own
    // beneath the top divider.
    if (!liveViewEnabled) {
        ViewSwitchAndDownloadRow(
            inkdocViewType = inkdocViewType,
            deviceConnected = deviceConnected,
            onShowLiveView = onShowLiveView,
            handleButtonClick = handleButtonClick
        )
        Divider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = colorResource(R.color.neutral_600).copy(alpha = 0.2f),
        )
    }
}
