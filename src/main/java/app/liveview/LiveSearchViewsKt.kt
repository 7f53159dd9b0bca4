/*
 * Composable screens for live search, with three modes: free-text search, a browsable glossary,
 * and a single glossary definition. LiveViewSearchScreen keeps the typed query in saveable state
 * and picks a mode from searchType. Results, suggestions and glossary data arrive from the caller,
 * and every change goes back out through callbacks, so the caller owns search type, screen state
 * and the running search. Picking a glossary term or a "search for" action switches back to SEARCH
 * with that term, then asks for results and starts the search, in that order. In search mode,
 * screenState decides whether suggestions, results or only the glossary button appear below the
 * search box.
 */
package app.liveview

import android.text.Html
import android.widget.TextView
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemsIndexed
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.TocShowGlossaryButton
import com.dalnotix.android.axis.TocShowSearchForButton
import com.dalnotix.android.axis.formatSearchResultContent
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplaySearchView
import com.dalnotix.android.axis.learning.reporting.reportingViews.SearchViewInterface
import com.dalnotix.android.axis.learning.viewmodel.GlossaryItem
import com.dalnotix.android.content.SearchIndex
import com.dalnotix.android.s9ml.PoptipHtmlEmitter
import com.dalnotix.android.utils.HtmlTextUtils
import com.dalnotix.android.withShadow
import com.dalnotix.live.LiveviewSearchResultItem

/**
 * Routes to one of three layouts by searchType; any other value renders an empty column. The query
 * lives in searchText, not in initialValue. The SEARCH box is seeded from initialValue.value,
 * while the GLOSSARY box shows searchText.
 */
@Composable
fun LiveViewSearchScreen(
    modifier: Modifier = Modifier,
    searchType: LiveSearchType = LiveSearchType.SEARCH,
    initialValue: State<String>,
    searchSuggestions: LazyPagingItems<String>,
    scrollState: ScrollState,
    glossaryItems: List<GlossaryItem>?,
    selectedGlossaryItem: State<SearchIndex.GlossaryTerm?>,
    showGlossaryButton: Boolean,
    onSetSearchType: (LiveSearchType, String?) -> Unit,
    onSearchResultItemClick: (String) -> Unit,
    onGlossaryItemClick: (SearchIndex.GlossaryTerm) -> Unit,
    onSetScreenState: (LiveSearchScreenState) -> Unit,
    deviceConnected: State<Boolean>,
    onBackClick: () -> Unit,
    onStartSearch: (String) -> Unit,
    glossaryItem: SearchIndex.GlossaryTerm?,
    screenState: LiveSearchScreenState,
    searchResults: LazyPagingItems<LiveviewSearchResultItem>
) {
    // GLOSSARY_ITEM gets no outer padding because the definition view pads itself by 16dp
    // horizontally.
    Column(
        modifier = if (searchType != LiveSearchType.GLOSSARY_ITEM) modifier.padding(horizontal = 16.dp) else modifier
    ) {
        val focusManager = LocalFocusManager.current
        // One saveable query is shared by all branches, so a term chosen in GLOSSARY or
        // GLOSSARY_ITEM is already the query when SEARCH is shown again. It also survives
        // configuration changes.
        val searchText = rememberSaveable { mutableStateOf("") }
        when (searchType) {
            LiveSearchType.SEARCH -> {
                DisplaySearchView(
                    true,
                    deviceConnected.value,
                    initialValue.value,
                    object : SearchViewInterface {
                        // Each keystroke stores the query, switches to suggestions and starts a
                        // search. An empty query then overrides the state to INITIAL, so clearing
                        // the box leaves only the glossary button, even though onStartSearch has
                        // already been called with "".
                        override fun setSearchQuery(query: String) {
                            searchText.value = query
                            onSetScreenState(LiveSearchScreenState.SHOW_SUGGESTIONS)
                            onStartSearch(searchText.value)
                            if (query.isEmpty()) {
                                onSetScreenState(LiveSearchScreenState.INITIAL)
                            }
                        }
                    },
                    {},
                    R.string.search_hint,
                    { onBackClick() },
                    0.dp,
                    {
                        // Submitting the box shows full results for the stored query rather than
                        // suggestions.
                        onSetScreenState(LiveSearchScreenState.SHOW_RESULTS)
                        onStartSearch(searchText.value)
                    }
                )
                LiveInkdocSearchView(
                    deviceConnected,
                    glossaryItem,
                    searchText.value,
                    focusManager,
                    showGlossaryButton,
                    onStartSearch,
                    onSetSearchType,
                    screenState,
                    searchResults,
                    onSearchResultItemClick,
                    searchSuggestions,
                    onSetScreenState,
                    onGlossaryItemClick,
                    { searchText.value = it }
                )
            }
            LiveSearchType.GLOSSARY -> {
                DisplaySearchView(
                    true,
                    deviceConnected.value,
                    searchText.value,
                    object : SearchViewInterface {
                        // In glossary mode, typing only starts a search and leaves screenState
                        // alone. The glossary list below is drawn whatever the screen state is.
                        override fun setSearchQuery(query: String) {
                            searchText.value = query
                            onStartSearch(searchText.value)
                        }
                    },
                    {},
                    R.string.search_glossary_hint,
                    { onBackClick() },
                    0.dp,
                    {
                        onSetScreenState(LiveSearchScreenState.SHOW_RESULTS)
                        onStartSearch(searchText.value)
                    }
                )
                LiveInkdocGlossaryView(
                    deviceConnected.value,
                    glossaryItems,
                    searchText.value,
                    { _, term ->
                        searchText.value = term ?: ""
                        // A null term becomes an empty query in both searchText and onStartSearch.
                        // The type change comes before SHOW_RESULTS so the results are shown in
                        // the search layout.
                        onSetSearchType(LiveSearchType.SEARCH, term)
                        onSetScreenState(LiveSearchScreenState.SHOW_RESULTS)
                        onStartSearch(term ?: "")
                    },
                    onGlossaryItemClick,
                    scrollState
                )
            }
            LiveSearchType.GLOSSARY_ITEM -> {
                // The term may contain HTML. searchText keeps the raw string, but the search type
                // and the search receive plain text from Html.fromHtml in legacy mode (flag 0).
                // For example, "<i>cell</i>" is searched as "cell".
                LiveInkdocGlossaryItemView(
                    isConnected = deviceConnected.value,
                    glossaryItem = selectedGlossaryItem.value,
                    onSetSearchType = { term: String? ->
                        searchText.value = term ?: ""
                        onSetSearchType(LiveSearchType.SEARCH, Html.fromHtml(term ?: "", 0).toString())
                        onSetScreenState(LiveSearchScreenState.SHOW_RESULTS)
                        onStartSearch(Html.fromHtml(term ?: "", 0).toString())
                    }
                )
            }
            else -> {}
        }
    }
}

/**
 * Picks content by screenState. SHOW_RESULTS gives the optional glossary button plus the results
 * list. SHOW_SUGGESTIONS gives the suggestion list. Any other state shows only the glossary
 * button, and only when showGlossaryButton is true. Suggestion clicks go to
 * onSearchSuggestionItemClick, which the caller wires to onStartSearch.
 */
@Composable
private fun LiveInkdocSearchView(
    deviceConnected: State<Boolean>,
    glossaryItem: SearchIndex.GlossaryTerm?,
    inputText: String,
    focusManager: FocusManager,
    showGlossaryButton: Boolean = false,
    onSearchSuggestionItemClick: (String) -> Unit,
    onSetSearchType: (LiveSearchType, String?) -> Unit,
    screenState: LiveSearchScreenState,
    searchResults: LazyPagingItems<LiveviewSearchResultItem>,
    onSearchResultItemClick: (String) -> Unit,
    searchSuggestions: LazyPagingItems<String>,
    onSetScreenState: (LiveSearchScreenState) -> Unit,
    onGlossaryItemClick: (SearchIndex.GlossaryTerm) -> Unit,
    onUpdateInputText: (String) -> Unit
) {
    when (screenState) {
        LiveSearchScreenState.SHOW_RESULTS -> {
            if (showGlossaryButton) {
                // The first action opens the current glossary term and does nothing when
                // glossaryItem is null. The second action clears the query and then enters
                // GLOSSARY mode with no term.
                TocShowGlossaryButton(
                    deviceConnected.value,
                    glossaryItem?.term,
                    { glossaryItem?.let { onGlossaryItemClick(it) } },
                    {
                        onUpdateInputText("")
                        onSetSearchType(LiveSearchType.GLOSSARY, null)
                    }
                )
            }
            SearchResultList(searchResults, inputText, onSearchResultItemClick)
        }
        LiveSearchScreenState.SHOW_SUGGESTIONS -> {
            SearchSuggestionList(
                deviceConnected.value,
                searchSuggestions,
                onSearchSuggestionItemClick,
                { onUpdateInputText(it) },
                inputText,
                onSetScreenState,
                { focusManager.clearFocus() }
            )
        }
        else -> {
            // Same glossary button as in SHOW_RESULTS, so INITIAL and other states still offer a
            // way into the glossary.
            if (showGlossaryButton) {
                TocShowGlossaryButton(
                    deviceConnected.value,
                    glossaryItem?.term,
                    { glossaryItem?.let { onGlossaryItemClick(it) } },
                    {
                        onUpdateInputText("")
                        onSetSearchType(LiveSearchType.GLOSSARY, null)
                    }
                )
            }
        }
    }
}

/**
 * The "search for" button only switches to SEARCH with the current text. It neither sets a screen
 * state nor starts a search itself.
 */
@Composable
private fun LiveInkdocGlossaryView(
    isConnected: Boolean,
    glossaryItems: List<GlossaryItem>?,
    inputText: String,
    onSetSearchType: (LiveSearchType, String?) -> Unit,
    onGlossaryItemClick: (SearchIndex.GlossaryTerm) -> Unit,
    scrollState: ScrollState
) {
    TocShowSearchForButton(Modifier, isConnected, inputText, { onSetSearchType(LiveSearchType.SEARCH, inputText) })
    GlossaryResultList(glossaryItems, scrollState, onGlossaryItemClick)
}

/**
 * Lays out paged results lazily. Each row shows chapter title, exhibit title and a content
 * excerpt, and a tap hands the row's exhibitId to the caller.
 */
@Composable
fun SearchResultList(
    searchResults: LazyPagingItems<LiveviewSearchResultItem>,
    inputText: String,
    onSearchResultItemClick: (String) -> Unit
) {
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        // itemSnapshotList holds only items loaded so far. The message therefore appears for a
        // non-empty query whenever no page has loaded, and never for an empty query.
        if (inputText.isNotEmpty() && searchResults.itemSnapshotList.size == 0) {
            item {
                Text(text = "No results found")
            }
        }
        // Null entries are paging placeholders and render nothing. The click uses exhibitId with
        // !!, so every clickable item must carry one.
        itemsIndexed(searchResults) { _, item ->
            if (item != null) {
                Column(
                    modifier = Modifier
                        .padding(vertical = 8.dp)
                        .clickable { onSearchResultItemClick(item.exhibitId!!) }
                ) {
                    // Titles are HTML. They are reduced to plain strings, which drops markup and
                    // styling, and a null title shows as empty.
                    Text(
                        HtmlTextUtils.convertHTMLStringToSpannable(item.chapterTitle ?: "").toString(),
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Text(
                        HtmlTextUtils.convertHTMLStringToSpannable(item.exhibitTitle ?: "").toString(),
                        modifier = Modifier.padding(bottom = 8.dp),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    // The content stays a spannable until formatSearchResultContent shapes it, and
                    // is capped at five lines.
                    Text(
                        formatSearchResultContent(HtmlTextUtils.convertHTMLStringToSpannable(item.content ?: "")),
                        modifier = Modifier.padding(bottom = 8.dp),
                        maxLines = 5,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Divider(thickness = 1.dp, color = colorResource(R.color.neutral_300))
                }
            }
        }
    }
}

/**
 * The first row is a "search for" action using the exact typed text. Each loaded suggestion
 * follows as a tappable row, and null placeholders are skipped.
 */
@Composable
fun SearchSuggestionList(
    isConnected: Boolean,
    searchSuggestions: LazyPagingItems<String>,
    onSearchSuggestionItemClick: (String) -> Unit,
    onUpdateInputText: (String) -> Unit,
    inputText: String,
    onSetScreenState: (LiveSearchScreenState) -> Unit,
    onClearSearchBoxFocus: () -> Unit
) {
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        item {
            // Focus is cleared first, then the typed text is searched and results are shown. The
            // input text is left as typed.
            TocShowSearchForButton(Modifier, isConnected, inputText, {
                onClearSearchBoxFocus()
                onSearchSuggestionItemClick(inputText)
                onSetScreenState(LiveSearchScreenState.SHOW_RESULTS)
            })
        }
        itemsIndexed(searchSuggestions) { _, suggestion ->
            if (suggestion != null) {
                Column(
                    modifier = Modifier
                        .padding(vertical = 8.dp)
                        .clickable {
                            // Same sequence as the first row, except the input text is replaced by
                            // the suggestion before searching, so the box matches the search.
                            onClearSearchBoxFocus()
                            onUpdateInputText(suggestion)
                            onSearchSuggestionItemClick(suggestion)
                            onSetScreenState(LiveSearchScreenState.SHOW_RESULTS)
                        }
                ) {
                    Text(suggestion, style = MaterialTheme.typography.bodyLarge)
                    Divider(thickness = 1.dp, color = colorResource(R.color.neutral_300))
                }
            }
        }
    }
}

/**
 * Uses a scrolling Column rather than a lazy list, so every glossary item is composed at once. The
 * scroll position comes from the caller, so it is kept when this list leaves composition and
 * returns. A null list renders nothing.
 */
@Composable
fun GlossaryResultList(
    glossaryItems: List<GlossaryItem>?,
    scrollState: ScrollState,
    onGlossaryItemClick: (SearchIndex.GlossaryTerm) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().verticalScroll(scrollState)) {
        glossaryItems?.forEach { glossaryItem ->
            Column(modifier = Modifier.padding(vertical = 8.dp)) {
                // A heading and a primary-coloured divider are drawn only for items that carry a
                // sectionHeading. Every other item shows just its term.
                glossaryItem.sectionHeading?.let { sectionHeading ->
                    Text(
                        sectionHeading,
                        modifier = Modifier.padding(top = 16.dp),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Divider(thickness = 1.dp, color = MaterialTheme.colorScheme.primary)
                }
                // The whole term row, divider included, is the tap target, and it passes the full
                // GlossaryTerm rather than its text.
                Box(modifier = Modifier.clickable { onGlossaryItemClick(glossaryItem.item) }) {
                    Text(
                        HtmlTextUtils.convertHTMLStringToSpannable(glossaryItem.item.term ?: "").toString(),
                        modifier = Modifier.padding(vertical = 16.dp),
                        style = MaterialTheme.typography.titleSmall
                    )
                    Divider(thickness = 1.dp)
                }
            }
        }
    }
}

/**
 * Shows one glossary term's definition in a platform TextView, followed by a "search for" button
 * for that term. A null glossaryItem leaves only the empty scrolling background.
 */
@Composable
fun LiveInkdocGlossaryItemView(
    modifier: Modifier = Modifier,
    isConnected: Boolean,
    glossaryItem: SearchIndex.GlossaryTerm?,
    onSetSearchType: (String) -> Unit
) {
    val scrollState = rememberScrollState()
    // A null glossaryItem sends null displayHtml to the converter. If the result has no
    // "</header>", substringAfter returns the whole string unchanged.
    val poptipHtml: String? = PoptipHtmlEmitter.convertPartialPoptipToHtml(glossaryItem?.displayHtml)
    // Only the definition part that follows the poptip header is shown
    val definitionHtml = poptipHtml?.substringAfter("</header>")
    val context = LocalContext.current
    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.background)
            .fillMaxSize()
            .verticalScroll(scrollState, enabled = true),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (glossaryItem != null) {
            Column {
                // A TextView renders the HTML because it is set through HtmlTextUtils. The text
                // and colour are applied only in the factory, which runs when the view is created,
                // so the shown definition is fixed from then on.
                AndroidView(
                    factory = { _ ->
                        val view = TextView(context)
                        HtmlTextUtils.setHtmlText(view, definitionHtml ?: "")
                        view.setTextColor(ContextCompat.getColor(context, R.color.black))
                        view
                    },
                    modifier = Modifier
                        .wrapContentSize()
                        .padding(horizontal = 16.dp, vertical = 24.dp)
                        .fillMaxHeight(0.6f)
                        .background(Color.White)
                )
                // Passes the raw, possibly HTML, term. The screen's GLOSSARY_ITEM branch strips
                // markup before searching, while searchText keeps the raw form.
                TocShowSearchForButton(
                    Modifier.background(MaterialTheme.colorScheme.background),
                    isConnected,
                    glossaryItem.term,
                    { onSetSearchType(glossaryItem.term ?: "") }
                )
            }
        }
    }
}

/**
 * Top bar for the definition view. It shows item as plain text via Html.fromHtml in legacy mode,
 * and the close icon calls onResetSearchType. The icon has no content description.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GlossaryItemTopBar(item: String, onResetSearchType: () -> Unit) {
    TopAppBar(
        title = {
            Text(Html.fromHtml(item, 0).toString(), color = MaterialTheme.colorScheme.onPrimary)
        },
        modifier = Modifier.withShadow().fillMaxWidth(),
        actions = {
            IconButton(onClick = { onResetSearchType() }) {
                Icon(Icons.Filled.Close, contentDescription = null)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.primary)
    )
}
