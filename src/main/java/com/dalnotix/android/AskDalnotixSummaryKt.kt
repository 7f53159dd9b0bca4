/*
 * Compose UI for a screen that shows a text summary, a list of expandable FAQ entries, or a toggle
 * between the two. The top-level screen holds no tab, loading or error state of its own: the
 * caller passes those in, and tab changes and close requests go back out through callbacks. The
 * screen wraps the content in the app theme and a Scaffold with a top bar and a snackbar host. The
 * content column shows an offline banner, then tab toggles when both sections are enabled, then
 * whichever section is selected. The only state kept here is the per-index expanded flag inside
 * FAQContent.
 */
package com.dalnotix.android

import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalnotix.android.ask.AskDalnotixData
import com.dalnotix.android.ask.api.FAQ
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ToggleButtons
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.reporting.reportingViews.NoInternetBannerView
import theme.Dimensions
import theme.AppTheme

/**
 * Shows the Ask Dalnotix summary and FAQ screen. The caller owns all loading, error and tab state
 * and passes it in, and this function only reports tab changes and closes.
 */
@Composable
fun AskDalnotixSummaryScreen(
    summaryTitle: SummaryType,
    summary: String,
    faq: List<FAQ>,
    horizontalPadding: Dp,
    isOnline: Boolean,
    selectedType: SectionTab,
    faqLoading: Boolean,
    summaryLoading: Boolean,
    summaryError: Boolean,
    faqError: Boolean,
    snackbarHostState: SnackbarHostState,
    askDalnotixData: AskDalnotixData,
    onSelectSummaryOption: (SectionTab) -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    // The title is worked out only on first composition. Because remember has no keys, later
    // changes to summaryTitle or enableSummary keep the first title; for example, with
    // enableSummary false the bar shows the FAQ string for the life of this composition.
    val titleRes = remember {
        if (askDalnotixData.enableSummary) summaryTitle.titleId else R.string.faq
    }

    if (summaryError || faqError) {
        // The effect starts when an error flag first becomes true and is keyed only on the host
        // state, so it does not relaunch while errors stay set. If both flags clear and one turns
        // true again, the effect leaves and re-enters composition and shows another snackbar. If
        // both flags are true, one snackbar is shown.
        LaunchedEffect(snackbarHostState) {
            snackbarHostState.showSnackbar(
                message = context.resources.getString(R.string.common_error_message),
                duration = SnackbarDuration.Short,
            )
        }
    }

    AppTheme {
        // System back closes the screen like the close button
        BackHandler { onClose() }

        // innerPadding from the Scaffold is passed down so the content starts below the top bar.
        Scaffold(
            topBar = {
                SummaryTopAppBar(
                    titleRes = titleRes,
                    onClose = onClose,
                )
            },
            snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { innerPadding ->
            AskDalnotixSummaryScreenContent(
                askDalnotixData = askDalnotixData,
                summary = summary,
                faq = faq,
                summaryLoading = summaryLoading,
                faqLoading = faqLoading,
                padding = innerPadding,
                horizontalPadding = horizontalPadding,
                selected = selectedType,
                isOnline = isOnline,
                onSelectSummaryOption = onSelectSummaryOption,
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SummaryTopAppBar(
    @StringRes titleRes: Int,
    onClose: () -> Unit,
) {
    TopAppBar(
        title = {
            Text(
                text = stringResource(id = titleRes),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        },
        modifier = Modifier.withShadow(),
        navigationIcon = {
            IconButton(onClick = onClose) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = null,
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
    )
}

@Composable
fun AskDalnotixSummaryScreenContent(
    askDalnotixData: AskDalnotixData,
    summary: String,
    faq: List<FAQ>,
    summaryLoading: Boolean,
    faqLoading: Boolean,
    padding: PaddingValues,
    horizontalPadding: Dp,
    selected: SectionTab,
    isOnline: Boolean,
    onSelectSummaryOption: (SectionTab) -> Unit
) {
    // Padding is applied before verticalScroll, so the scrolling area sits inside the Scaffold
    // insets. The banner and toggles scroll together with the section content.
    Column(
        modifier = Modifier
            .padding(padding)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The banner is only an addition; the selected section still renders below it when
        // offline.
        if (!isOnline) {
            NoInternetBannerView()
        }

        // Toggles appear only when both sections are enabled. Otherwise the section shown depends
        // entirely on the selected value supplied by the caller.
        if (askDalnotixData.enableSummary && askDalnotixData.enableFAQ) {
            SummaryToggleButtons(
                onToggleStateChange = onSelectSummaryOption,
                selectedType = selected
            )
        }

        SummaryContent(
            horizontalPadding = horizontalPadding,
            selected = selected,
            summary = summary,
            faq = faq,
            summaryLoading = summaryLoading,
            faqLoading = faqLoading
        )
    }
}

@Composable
fun SummaryToggleButtons(
    onToggleStateChange: (SectionTab) -> Unit,
    selectedType: SectionTab,
) {
    // The selected index comes from the enum ordinal, and taps map back through
    // SectionTab.values()[index]. The order of entries in the string array must therefore match
    // the enum declaration order: index 0 always maps to the first declared constant. An index
    // past the enum's size would throw.
    ToggleButtons(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimensions.horizontalPadding,
                top = 16.dp,
                end = Dimensions.horizontalPadding,
                bottom = 24.dp
            ),
        arrayId = R.array.ask_dalnotix_toggle_values,
        selectedIndex = selectedType.ordinal,
        onItemSelection = { index ->
            onToggleStateChange(SectionTab.values()[index])
        }
    )
}

@Composable
fun SummaryContent(
    horizontalPadding: Dp,
    selected: SectionTab,
    summary: String,
    faq: List<FAQ>,
    summaryLoading: Boolean,
    faqLoading: Boolean
) {
    // Any SectionTab constant other than FAQ or SUMMARY falls to the else branch and renders
    // nothing.
    when (selected) {
        SectionTab.FAQ -> {
            FAQContent(
                horizontalPadding = horizontalPadding,
                faqs = faq,
                faqLoading = faqLoading
            )
        }

        SectionTab.SUMMARY -> {
            SummaryTextContent(
                horizontalPadding = horizontalPadding,
                summary = summary,
                loading = summaryLoading,
                modifier = Modifier.padding(8.dp)
            )
        }

        else -> {
            // no-op
        }
    }
}

@Composable
fun SummaryTextContent(
    horizontalPadding: Dp,
    summary: String,
    loading: Boolean,
    modifier: Modifier = Modifier
) {
    // While loading, the spinner replaces the summary box entirely. An empty summary string still
    // draws the coloured box, just with no text.
    if (loading) {
        DisplayLoadingView()
    } else {
        // The caller's modifier is applied first, then horizontalPadding. From SummaryContent this
        // gives 8dp all round outside the horizontal padding, so each side gets 8dp plus
        // horizontalPadding.
        Surface(
            modifier = modifier
                .padding(horizontal = horizontalPadding),
            shape = RoundedCornerShape(8.dp),
            color = colorResource(id = R.color.action_50)
        ) {
            Text(
                text = summary,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .widthIn(min = 0.dp, max = 610.dp)
                    .padding(horizontal = 8.dp),
            )
        }
    }
}

@Composable
fun FAQContent(
    horizontalPadding: Dp,
    faqs: List<FAQ>,
    faqLoading: Boolean
) {
    // Expanded flag per FAQ index
    val expandedStates = remember {
        // The map is built only from the indices present on first composition. If faqs is empty at
        // first and later holds three items, lookups for indices 0 to 2 return null. The ?: false
        // fallback treats them as collapsed, and the first tap inserts the key. Flags are tied to
        // positions, not to FAQ content.
        faqs
            .indices
            .map { it to false }
            .toMutableStateMap()
    }

    Column(
        modifier = Modifier,
    ) {
        // While loading, the list is hidden, but expandedStates is kept, so expanded items reopen
        // when loading ends.
        if (!faqLoading) {
            faqs.forEachIndexed { index, faq ->
                val isExpanded = expandedStates[index] ?: false

                // Writing to the snapshot state map triggers recomposition of the items that read
                // that index.
                FaqItem(
                    itemData = faq,
                    horizontalPadding = horizontalPadding,
                    onHeaderClick = {
                        expandedStates[index] = !(expandedStates[index] ?: false)
                    },
                    expanded = isExpanded
                )
            }
        } else {
            DisplayLoadingView()
        }
    }
}

@Composable
fun FaqItem(
    itemData: FAQ,
    horizontalPadding: Dp,
    onHeaderClick: () -> Unit,
    expanded: Boolean
) {
    // FaqItem emits the question and answer as siblings directly into the parent Column rather
    // than wrapping them in its own layout.
    ExpandableFAQQuestion(
        text = itemData.question,
        modifier = Modifier
            .padding(horizontal = horizontalPadding),
        onHeaderClicked = onHeaderClick,
        expanded = expanded
    )

    // The answer is composed only when expanded. Its vertical 16dp padding supplies the spacing
    // that the question drops when expanded.
    if (expanded) {
        FAQAnswer(
            item = itemData.answer,
            modifier = Modifier
                .padding(horizontal = horizontalPadding, vertical = 16.dp)
        )
    }
}

@Composable
fun ExpandableFAQQuestion(
    text: String,
    modifier: Modifier = Modifier,
    onHeaderClicked: () -> Unit,
    expanded: Boolean
) {
    // Bottom padding is added only when collapsed, so collapsed items stay 16dp apart and an
    // expanded question sits directly above its answer.
    Surface(
        modifier = if (expanded) modifier else modifier.padding(bottom = 16.dp),
        shape = RoundedCornerShape(8.dp),
        color = colorResource(id = R.color.action_50)
    ) {
        // Because clickable comes before background and padding, the whole padded row is the tap
        // target. The row's width is capped at 660dp.
        Row(
            modifier =
            Modifier
                .clickable { onHeaderClicked() }
                .widthIn(min = 0.dp, max = 660.dp)
                .background(colorResource(id = R.color.action_50))
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {

            // Weight 1f gives the text all the width left over after the icon, which keeps the
            // arrow at the end of the row even for short questions.
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
            )

            // The arrow points up while expanded and down while collapsed, showing which way the
            // next tap will move.
            if (expanded) {
                Icon(
                    imageVector = Icons.Filled.KeyboardArrowUp,
                    contentDescription = null,
                    modifier = Modifier,
                    tint = MaterialTheme.colorScheme.primary
                )
            } else {
                Icon(
                    imageVector = Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier,
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}

@Composable
fun FAQAnswer(
    item: String,
    modifier: Modifier = Modifier
) {
    // The width cap is applied before the inner 16dp padding, so the text itself gets at most
    // 578dp inside the 610dp limit.
    Text(
        modifier =
        modifier
            .widthIn(min = 0.dp, max = 610.dp)
            .padding(horizontal = 16.dp),
        text = item,
        style = MaterialTheme.typography.bodyMedium,
    )
}
