/*
 * Compose screens for featured content: DisplayFeaturedContentData picks a message detail view or
 * an embedded inkdoc viewer by matching the content's type string, then always adds the action
 * button below. The status composables build the urgent, new and date labels from priority,
 * read/seen timestamps and start time. LinkInkdocLiveViewContent builds the exhibit URL, keys the
 * cookie and both web clients on that URL, and shows a fullscreen overlay whenever the chrome
 * client hands over a custom view. FeaturedContentToolBar and LinkInkdocTocListContent supply the
 * app bar and the table-of-contents column around that viewer.
 */
package com.dalnotix.android.home

import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.accompanist.web.AccompanistWebChromeClient
import com.google.accompanist.web.rememberWebViewState
import com.dalnotix.android.DisplayInkdocLinkInWebview
import com.dalnotix.android.LiveInkdocWebViewClient
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.fragments.views.DisplayLinkInkdoc
import com.dalnotix.android.axis.learning.fragments.views.utils.addDefaultUrlParameters
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.displayInkdocImage
import com.dalnotix.android.displayInkdocTitle
import com.dalnotix.android.liveViewTocItems
import com.dalnotix.android.utils.replaceFullHeightQuery
import com.dalnotix.android.withShadow
import com.dalnotix.api.FeaturedContent
import com.dalnotix.api.InkdocLinkUrlData
import html.HtmlText
import app.liveview.InkdocViewData
import styles.statusTextStyle
import kotlin.reflect.KFunction1

internal const val HTTP_CODE_400 = 400
internal const val HTTP_CODE_500 = 500

/**
 * The no-internet banner is emitted first, so it sits above whichever body is chosen. Both bodies
 * take weight(1f), which fills the height left over and keeps the action button pinned at the
 * bottom of the column.
 */
@Composable
fun DisplayFeaturedContentData(
    padding: PaddingValues,
    deviceConnected: Boolean,
    featuredContent: FeaturedContent,
    inkdocUrlData: InkdocLinkUrlData?,
    scrollState: ScrollState,
    inkdocViewData: InkdocViewData?,
    selectedExhibit: String?,
    getSelectedExhibitUrl: KFunction1<String, String>,
    viewExternalLink: (String) -> Unit,
    isPhone: Boolean,
    isEnabled: Boolean,
    markAsRead: () -> Unit,
    cookieForUrl: (String) -> String?,
    setSelectedExhibitId: (String?) -> Unit,
    inkdocExistsInLibrary: Boolean,
) {
    Column(Modifier
        .padding(padding)
        .fillMaxSize()) {
        DisplayNoInternetBannerContent(deviceConnected)
        // featuredContent.type is a plain string compared with each enum's type value. A type
        // matching neither branch, or an INKDOC item whose url is null, leaves the middle of the
        // column empty while the banner and button still render.
        when(featuredContent.type) {
            FeaturedContentType.MESSAGE.type -> {
                FeaturedContentMessageDetailView(
                    item = featuredContent,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .weight(1f)
                )
            }
            FeaturedContentType.INKDOC.type -> {
                // The raw url is parsed into a Uri and run through replaceFullHeightQuery before
                // the viewer gets it, the same step LinkInkdocLiveViewContent applies to its own
                // URL.
                featuredContent.url?.let { url ->
                    val featuredContentUrl = Uri.parse(url).replaceFullHeightQuery()
                    DisplayFeaturedInkdoc(
                        isPhone,
                        featuredContent,
                        inkdocUrlData,
                        featuredContentUrl,
                        Modifier.weight(1f),
                        cookieForUrl,
                        inkdocViewData,
                        scrollState,
                        deviceConnected,
                        setSelectedExhibitId,
                        selectedExhibit,
                        getSelectedExhibitUrl,
                        viewExternalLink,
                        inkdocExistsInLibrary,
                    )
                }
            }
        }
        // Placed after the when block, so it is shown for every content type, centered
        // horizontally, and calls markAsRead when pressed.
        FeaturedContentActionButton(
            isEnabled,
            isPhone,
            Modifier.align(Alignment.CenterHorizontally),
            markAsRead
        )
    }
}

/**
 * Draws the urgent label above the linked inkdoc and forwards the remaining arguments to
 * DisplayLinkInkdoc unchanged. The scroll and custom-view callbacks are passed as empty lambdas,
 * so scroll offsets and fullscreen requests raised inside the viewer have no effect on this
 * screen.
 */
@Composable
fun DisplayFeaturedInkdoc(
    isPhone: Boolean,
    item: FeaturedContent,
    data: InkdocLinkUrlData?,
    featuredContentUrl: String,
    modifier: Modifier,
    getCookieForUrl: (String) -> String?,
    inkdocData: InkdocViewData?,
    scrollState: ScrollState,
    deviceConnected: Boolean,
    setSelectedExhibitId: (String?) -> Unit,
    selectedExhibitId: String?,
    getExhibitUrl: KFunction1<String, String>,
    viewExternalLink: (String) -> Unit,
    inkdocExistsInLibrary: Boolean
) {
    FeaturedContentDetailsStatusView(
        urgent = item.priority == URGENT,
        modifier = Modifier.padding(16.dp)
    )
    DisplayLinkInkdoc(
        isPhone = isPhone,
        data = data,
        inkdocData = inkdocData,
        inkdocUrl = featuredContentUrl,
        getCookieForUrl = getCookieForUrl,
        scrollState = scrollState,
        deviceConnected = deviceConnected,
        modifier = modifier,
        setSelectedExhibitId = setSelectedExhibitId,
        selectedExhibitId = selectedExhibitId,
        getExhibitUrl = getExhibitUrl,
        viewExternalLink = viewExternalLink,
        inkdocExists = inkdocExistsInLibrary,
        onWebViewScrolled = {},
        onShowCustomView = {},
    )
}

/**
 * Emits three sibling composables with no container of its own, so their arrangement comes from
 * the caller's layout scope. The same modifier is applied to each of them, so any padding in it
 * repeats three times. The "new" marker appears only when both lastReadAt and lastSeenAt are null.
 * A null title or message renders as empty text rather than being skipped.
 */
@Composable
fun FeaturedContentDataView(
    item: FeaturedContent,
    modifier: Modifier,
    maxLines: Int = Int.MAX_VALUE,
) {
    FeaturedContentStatusView(
        modifier = modifier,
        date = item.startAt,
        showIsNew = item.lastReadAt == null && item.lastSeenAt == null,
        urgent = item.priority == URGENT
    )

    Text(
        text = item.title.orEmpty(),
        modifier = modifier.padding(top = 8.dp),
        style = MaterialTheme.typography.titleMedium.copy(color = MaterialTheme.colorScheme.onSurface)
    )

    HtmlText(
        text = item.message.orEmpty(),
        modifier = modifier.padding(top = 8.dp),
        maxLines = maxLines,
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * Header for the message detail view: the urgent label, if any, above the title in headlineSmall,
 * with a null title drawn as empty text.
 */
@Composable
private fun FeaturedContentDetailHeader(item: FeaturedContent) {
    Column(Modifier) {
        FeaturedContentDetailsStatusView(item.priority == URGENT)

        Text(
            text = item.title.orEmpty(),
            modifier = Modifier.padding(vertical = 8.dp),
            style = MaterialTheme.typography.headlineSmall
        )
    }
}

/**
 * Emits nothing unless urgent is true. The label string is uppercased with the current locale
 * list, so casing follows the device language.
 */
@Composable
fun FeaturedContentDetailsStatusView(
    urgent: Boolean,
    modifier: Modifier = Modifier
) {
    if (urgent) {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.Center
        ){
            val urgentClr = MaterialTheme.colorScheme.error
            Text(
                text = stringResource(id = R.string.notice_title_urgent).toUpperCase(LocaleList.current),
                color = urgentClr,
                style = statusTextStyle()
            )
        }
    }
}

/**
 * Lays out the header, a divider with 16dp above and 12dp below, and then the HTML message. Unlike
 * FeaturedContentDataView, a null message here is left out entirely instead of being drawn as an
 * empty string.
 */
@Composable
fun FeaturedContentMessageDetailView(
    item: FeaturedContent,
    modifier: Modifier,
    maxLines: Int = Int.MAX_VALUE
) {
    Column(modifier) {
        Column(Modifier.fillMaxWidth()) {
            FeaturedContentDetailHeader(item)
        }

        HorizontalDividerLine(
            paddingValues = PaddingValues(
                top = 16.dp,
                bottom = 12.dp
            ),
        )

        item.message?.let { message ->
            HtmlText(
                text = message,
                maxLines = maxLines,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}


/**
 * Matched against FeaturedContent.priority with a case-sensitive equals, so only this exact
 * lowercase value counts as urgent.
 */
private const val URGENT = "urgent"

/**
 * Preview built from a fixed sample item whose HTML message nests ordered and unordered lists with
 * bold, italic, strike and underline tags, to show how HtmlText renders them.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF, fontScale = 1.0f)
@Composable
fun FeaturedContentMessageDetailViewPreview() {
    val featuredContent : FeaturedContent = FeaturedContent(
        listOf("1615479412196617a5cf45d244c2ca3586fee83eb6623"),
        "active",
        "1660682708291b255aa4335b84e7ca8cde9d2a2824f49",
        1660682709008L,
        1660722770483L,
        "3128c5591b194109aae44c0e1198cfc9",
        "This is New Featured content test",
        "<p><ol><li>First of all</li><li>We <strong>need to be bold</strong></li><li><strong><em>Don't you think?</em></strong></li><li><strong><em>And<s><u> sometimes</u></s></em></strong></li></ol><ul><li><em><s><u>It's OK not to be bold</u></s></em></li></ul></p>",
        "0db6a79623ab466ca300f46334a79ba4",
        "15383520000003128c5591b194109aae44c0e1198cfc9",
        "1660682697673de6472bad36c42ccbf0544a3f913b6a3",
        1660682705409L,
        "normal",
        false,
        "1ee4d36ad475426797d27bf2e67e1b01",
        null,
        1661211083253L,
        "Math",
        1,
        "r5",
        "https://reader.example/a/b/0db6a79623ab466ca300f46334a79ba4/p/1ee4d36ad475426797d27bf2e67e1b01?isBackToLibraryButtonDisabled=true&isRenderedInFullHeightIframe=true&disableInternalLinks=true&isNotebookEnabled=true&isGlossaryEnabled=true&isPagePeekEnabled=false&isSearchEnabled=true&isNavigationEnabled=false&jwtToken=JWT_TOKEN_PLACEHOLDER",
        1662011357000L,
        null,
        "inkdoc"
    )

    FeaturedContentMessageDetailView(
        item = featuredContent,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
    )
}

/**
 * The label is assembled in this order: the urgent text in the error color, the new text in the
 * success color, then the formatted date. Each flag that is present is followed by an em space, a
 * bullet and another em space. For example, urgent=true, showIsNew=false and a null date yields
 * the urgent text plus a trailing separator. With both flags false and a null date the string is
 * empty and no row is drawn.
 */
@Composable
fun FeaturedContentStatusView(
    modifier: Modifier,
    date: Long?,
    showIsNew: Boolean,
    urgent: Boolean
) {
    // A new CourseDetailsUtils is created on every recomposition. Its result can be null, which
    // orEmpty turns into an empty string.
    val formattedDate = CourseDetailsUtils().convertToDate(date)
    val value = buildAnnotatedString {
        if (urgent) {
            withStyle(SpanStyle(color = MaterialTheme.colorScheme.error)) {
                append(stringResource(id = R.string.notice_title_urgent))
            }
            append("\u2003\u2022\u2003")
        }
        if (showIsNew) {
            withStyle(SpanStyle(color = colorResource(id = R.color.success_800))) {
                append(stringResource(id = R.string.notice_title_new))
            }
            append("\u2003\u2022\u2003")
        }
        append(formattedDate.orEmpty())
    }
    if (value.isNotEmpty() && value.isNotBlank()) {
        Row (modifier = modifier
            .fillMaxWidth()
            .padding(top = 8.dp)){
            val style = statusTextStyle()
            // Uppercases the whole annotated string with the current locale, keeping the color
            // spans set above.
            Text(text = value.toUpperCase(LocaleList.current), style = style)
        }
    }
}

/**
 * The title is drawn on one bold line only when it is non-null. The navigation IconButton is
 * always present and calls handleNavigation on every click, but the close icon inside it is drawn
 * only while an exhibit is selected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeaturedContentToolBar(
    title: String?,
    isExhibitSelected: Boolean,
    handleNavigation: () -> Unit
) {
    TopAppBar(
        title = {
            title?.let {
                Text(
                    text = title,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
        },
        modifier = Modifier.withShadow(),
        navigationIcon = {
            IconButton(onClick = handleNavigation) {
                if (isExhibitSelected) {
                    Icon(Icons.Default.Close, null)
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
    )
}

/**
 * The whole column scrolls with the caller's ScrollState. The title is centered on phones and
 * start-aligned otherwise. The thumbnail and a 1dp divider at 20% alpha come next, and the
 * chapter's TOC items sit below them, reporting taps through onExhibitClick.
 */
@Composable
fun LinkInkdocTocListContent(
    isPhone: Boolean,
    inkdocViewData: InkdocViewData?,
    selectedExhibitId: String?,
    chapterId: String,
    state: ScrollState,
    deviceConnected: Boolean,
    modifier: Modifier,
    onExhibitClick: (String) -> Unit,
) {
    Column(
        modifier = modifier
            .verticalScroll(state, enabled = true)
            .padding(vertical = 8.dp),
    ) {
        Column(
            modifier = Modifier
                .padding(vertical = 16.dp)
                .fillMaxWidth(),
            horizontalAlignment = if (isPhone) Alignment.CenterHorizontally else Alignment.Start
        ) {
            displayInkdocTitle(inkdocViewData?.title.orEmpty())
        }
        displayInkdocImage(inkdocViewData?.fullSizeThumbnailUrl)
        Divider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 1.dp,
            color = colorResource(id = R.color.neutral_600).copy(alpha = 0.2f)
        )
        liveViewTocItems(
            chapterId,
            deviceConnected,
            inkdocViewData,
            selectedExhibitId,
            onExhibitClick
        )
    }
}

@Composable
fun LinkInkdocLiveViewContent(
    inkdocExistsInLibrary: Boolean = true,
    modifier: Modifier,
    openedExhibit: String?,
    getCookieForUrl: (String) -> String?,
    getExhibitUrl: KFunction1<String, String>,
    displayUrl: String?,
    setSelectedExhibitId: (String) -> Unit,
    viewExternalLink: (String) -> Unit,
    onWebViewScrolled: (Int) -> Unit = LinkInkdocLiveViewIntHandler,
    onShowCustomView: (Boolean) -> Unit,
) {
    // Shared with LinkInkdocWebErrorHandler, which receives this state holder so the web client
    // can record load errors.
    val isError = remember { mutableStateOf(false) }
    // displayUrl, with the default parameters added, takes priority. Only when
    // addDefaultUrlParameters returns null does the exhibit URL get used, and at that point
    // openedExhibit must be non-null or the !! throws.
    val url = addDefaultUrlParameters(displayUrl) ?: getExhibitUrl(openedExhibit!!)
    val exhibitUrl = Uri.parse(url).replaceFullHeightQuery()
    val webViewState = rememberWebViewState(exhibitUrl)

    // Keyed on exhibitUrl, so the cookie lookup runs again only when the URL changes. A missing
    // cookie reaches the web view as an empty string.
    val cookie by remember(exhibitUrl) { derivedStateOf { getCookieForUrl(exhibitUrl) } }
    // Holds the fullscreen view handed over by the chrome client. A non-null value is what makes
    // the overlay below appear.
    var showCustomView by remember { mutableStateOf<View?>(null) }
    val customViewCallback = remember { mutableStateOf<WebChromeClient.CustomViewCallback?>(null) }
    // The web view client is rebuilt whenever exhibitUrl changes, so each handler sees the
    // inkdocExistsInLibrary and callbacks from the composition that created it. AR image clicks go
    // to a no-op handler.
    val liveInkdocWebViewClient by
        remember(exhibitUrl) {
            derivedStateOf {
                LiveInkdocWebViewClient(
                    onARImageClicked = LinkInkdocNoOpUrlHandler,
                    onExternalLinkClicked = LinkInkdocExternalLinkHandler(viewExternalLink),
                    onInternalNavigation = LinkInkdocExhibitSelector(inkdocExistsInLibrary, setSelectedExhibitId),
                    isError = LinkInkdocWebErrorHandler(inkdocExistsInLibrary, isError),
                )
            }
        }
    // The custom-view state lives in the composable rather than inside this client, so it is not
    // reset when exhibitUrl changes and the client is recreated.
    val webChromeClient by
        remember(exhibitUrl) {
            derivedStateOf {
                object : AccompanistWebChromeClient() {
                    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
                        showCustomView = view
                        customViewCallback.value = callback
                        onShowCustomView.invoke(true)
                    }

                    /**
                     * Notifies the caller first, then clears the overlay view. It calls
                     * onCustomViewHidden on the stored callback before clearing it, so the web
                     * view is told the fullscreen view is gone exactly once.
                     */
                    override fun onHideCustomView() {
                        onShowCustomView(false)
                        showCustomView = null
                        customViewCallback.value?.onCustomViewHidden()
                        customViewCallback.value = null
                    }
                }
            }
        }
    Column (modifier= modifier){
        // The web view takes all the column's height through weight(1f) and receives the cookie
        // and both clients built above.
        DisplayInkdocLinkInWebview(
            exhibitUrl,
            cookie.orEmpty(),
            Modifier.weight(1f),
            webViewState,
            liveInkdocWebViewClient,
            webChromeClient,
        )
    }
    // Emitted after the column, so the fullscreen overlay is drawn over the web view and fills the
    // whole available area.
    if (showCustomView != null) {
        AndroidView(
            factory = { context ->
                // Creates view
                FrameLayout(context).apply {
                    // The factory runs when the AndroidView is first created and wraps the current
                    // custom view in a new FrameLayout.
                    addView(showCustomView)
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}
