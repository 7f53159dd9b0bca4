/*
 * Renders a Jetpack Compose screen where the user types a question, submits it, and reads back an
 * answer along with a list of related items. AskDalnotixScreen is stateless: the query text, the
 * answer text, the items, the ExploreOfferState and the feedback state all come in as arguments,
 * and every user action goes back out through a callback. It wraps the content in the app theme,
 * back handling, an IntroScene and a Scaffold. AskDalnotixScreenContent stacks the title, the
 * input field and the explore button in one scrolling column. AskDalnotixResponse then picks what
 * to draw under the button from the current ExploreOfferState, and AskDalnotixStatusText is the
 * shared box that shows either a loader or plain text.
 */
package com.dalnotix.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.intro.IntroScene
import com.dalnotix.android.intro.IntroStateHolder
import com.dalnotix.android.intro.rememberIntroSceneState
import theme.AppTheme

/**
 * Italic gray helper text with no padding of its own, so spacing comes only from the modifier the
 * caller passes.
 */
@Composable
fun AskDalnotixDescription(
    title: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = title,
        modifier = modifier,
        color = colorResource(id = R.color.gray_50),
        fontStyle = FontStyle.Italic,
        style = MaterialTheme.typography.titleSmall
    )
}

/**
 * Full-width button with a fixed height of 50dp. Its enabled flag is worked out by the caller, and
 * onClick takes no argument, so the caller's lambda must capture the current query itself.
 */
@Composable
fun AskDalnotixExploreButton(
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp),
        enabled = enabled,
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = colorResource(id = R.color.action_800),
            contentColor = Color.White
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        Text(text = stringResource(id = R.string.ask_dalnotix_screen_label))
    }
}

/**
 * Controlled text field: it shows only the text it is given, so the caller must feed what arrives
 * through setText back in as text, or typing has no visible effect. The field grows with its
 * content up to 200dp.
 */
@Composable
fun AskDalnotixFeedbackTextField(
    enabled: Boolean,
    text: String,
    modifier: Modifier = Modifier,
    setText: (String) -> Unit
) {
    TextField(
        value = text,
        onValueChange = setText,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(max = 200.dp),
        enabled = enabled,
        readOnly = false,
        placeholder = {
            if (text.isEmpty()) {
                Box {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = stringResource(id = R.string.type_here))
                    }
                }
            }
        },
        colors = TextFieldDefaults.colors(
            focusedContainerColor = colorResource(id = R.color.action_50)
        )
    )
}

/**
 * Chooses the view under the explore button from state. The isFeedbackVisible it receives is the
 * screen's isActive flag from AskDalnotixScreenContent, not the isFeedbackVisible passed to
 * AskDalnotixScreen.
 */
@Composable
private fun AskDalnotixResponse(
    intro: IntroStateHolder,
    type: AskDalnotixQueryType,
    state: ExploreOfferState,
    inkdocs: List<InkdocItem>,
    responseText: String,
    isFeedbackVisible: Boolean,
    feedbackState: FeedbackState,
    onSelectFeedbackOption: (RelevanceFeedback) -> Unit,
    onClickInkdoc: (InkdocItem) -> Unit
) {
    // States not listed, including Error, draw nothing below the button. Error is reported through
    // the snackbar in AskDalnotixScreen instead.
    when(state) {
        is ExploreOfferState.Rejected -> {
            // A rejected query shows a fixed message, so responseText, inkdocs and type are not
            // passed on here.
            RejectedResponseView(
                intro = intro,
                isFeedbackVisible = isFeedbackVisible,
                feedbackState = feedbackState,
                onSelectFeedbackOption = onSelectFeedbackOption
            )
        }

        is ExploreOfferState.Loaded -> {
            // The answer text and item list arrive separately from state. From the Loaded state
            // itself, only its offerExplore flag is read, in LoadedResponseView.
            LoadedResponseView(
                state = state,
                text = responseText,
                intro = intro,
                isFeedbackVisible = isFeedbackVisible,
                feedbackState = feedbackState,
                onSelectFeedbackOption = onSelectFeedbackOption,
                type = type,
                inkdocs = inkdocs,
                onClickInkdoc = onClickInkdoc
            )
        }

        // Generating and Verifying share one layout. The text is empty because
        // AskDalnotixStatusText ignores it for these states and shows a loader with its own label.
        ExploreOfferState.Generating -> {
            AskDalnotixSubtitle(
                title = stringResource(id = R.string.what_we_found),
                modifier = Modifier.padding(top = 24.dp)
            )
            AskDalnotixStatusText(
                text = "",
                modifier = Modifier.padding(bottom = 16.dp),
                state = VerificationState.GENERATING
            )
        }

        ExploreOfferState.Verifying -> {
            AskDalnotixSubtitle(
                title = stringResource(id = R.string.what_we_found),
                modifier = Modifier.padding(top = 24.dp)
            )
            AskDalnotixStatusText(
                text = "",
                modifier = Modifier.padding(bottom = 16.dp),
                state = VerificationState.VERIFYING
            )
        }

        else -> {}
    }
}

/**
 * Shows a tinted, full-width box whose height is capped at 200dp. The text argument is drawn only
 * when state is NONE, which is the default, so callers that pass just a text get plain text.
 * GENERATING and VERIFYING ignore the text and show a loader with their own label, and any other
 * VerificationState value draws the tinted box with nothing inside.
 */
@Composable
fun AskDalnotixStatusText(
    text: String,
    modifier: Modifier = Modifier,
    state: VerificationState = VerificationState.NONE
) {
    val surfaceColor = colorResource(id = R.color.action_50)

    val mod = modifier
        .fillMaxWidth()
        .heightIn(max = 200.dp)

    Surface(
        modifier = mod,
        color = surfaceColor
    ) {
        when(state) {
            VerificationState.GENERATING -> {
                // wrapContentSize lets the loader column keep its natural size and centres it
                // within the full-width surface instead of pinning it to the start.
                Box(modifier = Modifier.wrapContentSize()) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        DisplayLoadingView()
                        Text(
                            text = stringResource(id = R.string.generating_response),
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }

            VerificationState.VERIFYING -> {
                Box(modifier = Modifier.wrapContentSize()) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        DisplayLoadingView()
                        Text(
                            text = stringResource(id = R.string.verifying_prompt),
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }

            VerificationState.NONE -> {
                Text(
                    text = text,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge
                )
            }

            else -> {}
        }
    }
}

/**
 * Entry point of the screen. The caller owns all state and must recompose the screen with new
 * values after each callback, for example after onQuery moves askDalnotixState from Generating to
 * Loaded. type defaults to Library, and minWidth is used as the horizontal padding of the content.
 */
@Composable
fun AskDalnotixScreen(
    minWidth: Dp,
    type: AskDalnotixQueryType = AskDalnotixQueryType.Library,
    isActive: Boolean,
    queryText: String,
    responseText: String,
    inkdocs: List<InkdocItem>,
    feedbackState: FeedbackState,
    askDalnotixState: ExploreOfferState,
    snackbarHostState: SnackbarHostState,
    canSubmit: Boolean,
    isFeedbackVisible: Boolean,
    setText: (String) -> Unit,
    onClickInkdoc: (InkdocItem) -> Unit,
    dismissFeedbackIntro: () -> Unit,
    onSelectFeedbackOption: (RelevanceFeedback) -> Unit,
    onQuery: (String) -> Unit,
    delete: () -> Unit,
    onClose: () -> Unit,
) {
    // The context is captured here because the snackbar text is resolved inside a coroutine, where
    // the composable stringResource cannot be called.
    val ctx = LocalContext.current
    val intro = rememberIntroSceneState()

    // The effect is keyed on snackbarHostState, so it launches once when Error enters composition,
    // not on every recomposition while the state stays Error. If the state leaves Error, the
    // effect leaves composition and its coroutine is cancelled, which removes a snackbar still on
    // screen; entering Error again later shows a new one.
    if (askDalnotixState is ExploreOfferState.Error) {
        LaunchedEffect(snackbarHostState) {
            snackbarHostState.showSnackbar(
                message = ctx.resources.getString(R.string.common_error_message),
                duration = SnackbarDuration.Short
            )
        }
    }

    AppTheme {
        // The system back gesture takes the same path as the close icon in the top bar, so the
        // caller handles both through onClose.
        BackHandler { onClose() }

        // The same intro holder remembered above is passed both to IntroScene and, through the
        // content, to the response views, so they share one intro state.
        IntroScene(
            isFeedbackVisible,
            { dismissFeedbackIntro() },
            intro,
            false,
            null
        ) {
            // The Scaffold's padding is applied to the content box so the scrolling column starts
            // below the top bar.
            Scaffold(
                topBar = { AskDalnotixTopAppBar(onClose = onClose) },
                snackbarHost = { SnackbarHost(hostState = snackbarHostState) }
            ) { paddingValues ->
                Box(modifier = Modifier.padding(paddingValues)) {
                    AskDalnotixScreenContent(
                        intro = intro,
                        type = type,
                        minWidth = minWidth,
                        isActive = isActive,
                        state = askDalnotixState,
                        canSubmit = canSubmit,
                        queryText = queryText,
                        setText = setText,
                        delete = delete,
                        onQuery = onQuery,
                        inkdocs = inkdocs,
                        responseText = responseText,
                        feedbackState = feedbackState,
                        onSelectFeedbackOption = onSelectFeedbackOption,
                        onClickInkdoc = onClickInkdoc
                    )
                }
            }
        }
    }
}

/**
 * Lays out the input section and the response in one column. The whole column scrolls vertically,
 * so a long answer and its item list scroll together with the title and the input field.
 */
@Composable
private fun AskDalnotixScreenContent(
    intro: IntroStateHolder,
    type: AskDalnotixQueryType,
    minWidth: Dp,
    isActive: Boolean,
    state: ExploreOfferState,
    canSubmit: Boolean,
    queryText: String,
    setText: (String) -> Unit,
    delete: () -> Unit,
    onQuery: (String) -> Unit,
    inkdocs: List<InkdocItem>,
    responseText: String,
    feedbackState: FeedbackState,
    onSelectFeedbackOption: (RelevanceFeedback) -> Unit,
    onClickInkdoc: (InkdocItem) -> Unit
) {
    val mod = Modifier
        .padding(horizontal = minWidth)
        .verticalScroll(rememberScrollState())

    Column(modifier = mod) {

        val focusRequester = remember { FocusRequester() }

        AskDalnotixTitle(
            title = stringResource(id = R.string.ask_dalnotix_screen_label),
            modifier = Modifier.padding(top = 12.dp)
        )

        AskDalnotixSubtitle(
            title = stringResource(id = R.string.feel_like_exploring),
            modifier = Modifier.padding(top = 16.dp)
        )

        // enabled and focused differ: enabled also requires state.canQuery(), while focused is
        // true whenever the screen is active and the state is neither Generating nor Verifying.
        // focused only decides whether the clear icon accepts taps.
        AskDalnotixTextField(
            enabled = isActive && state.canQuery(),
            focused = isActive && state != ExploreOfferState.Generating && state != ExploreOfferState.Verifying,
            text = queryText,
            modifier = Modifier.padding(vertical = 8.dp),
            setText = setText,
            delete = delete,
            onImeAction = { focusRequester.freeFocus() }
        )

        AskDalnotixDescription(
            title = stringResource(id = R.string.ask_description),
            modifier = Modifier.padding(bottom = 8.dp)
        )

        // All four conditions must hold. Because the text is trimmed, a query such as "   " keeps
        // the button disabled. onQuery still receives the untrimmed queryText.
        AskDalnotixExploreButton(
            enabled = isActive && canSubmit && state.canQuery() && queryText.trim().isNotEmpty(),
            modifier = Modifier.padding(vertical = 12.dp),
            onClick = { onQuery(queryText) }
        )

        // Passing isActive here means an inactive screen also disables taps on the listed items.
        AskDalnotixResponse(
            intro = intro,
            type = type,
            state = state,
            inkdocs = inkdocs,
            responseText = responseText,
            isFeedbackVisible = isActive,
            feedbackState = feedbackState,
            onSelectFeedbackOption = onSelectFeedbackOption,
            onClickInkdoc = onClickInkdoc
        )
    }
}

@Composable
fun AskDalnotixSubtitle(
    title: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = title,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * Outlined, controlled input with a minimum height of 100dp. The clear icon appears only when the
 * text is not empty, and tapping it calls delete instead of setText, so the caller decides how
 * clearing works. The keyboard Done action calls onImeAction.
 */
@Composable
fun AskDalnotixTextField(
    enabled: Boolean,
    focused: Boolean,
    text: String,
    modifier: Modifier = Modifier,
    setText: (String) -> Unit,
    delete: () -> Unit,
    onImeAction: () -> Unit
) {
    val mod = modifier
        .fillMaxWidth()
        .heightIn(min = 100.dp)

    OutlinedTextField(
        value = text,
        onValueChange = setText,
        modifier = mod,
        enabled = enabled,
        readOnly = false,
        placeholder = { Text(text = stringResource(id = R.string.type_here)) },
        trailingIcon = {
            if (text.isNotEmpty()) {
                // The click is set on a plain Box around the icon rather than an IconButton, so
                // the tappable area is the 24dp icon itself. It is gated by focused, not by the
                // field's enabled flag.
                Box(
                    modifier = Modifier.clickable(
                        enabled = focused,
                        onClick = { delete() }
                    )
                ) {
                    Icon(
                        imageVector = Icons.Filled.Clear,
                        contentDescription = stringResource(id = R.string.delete_current_text),
                        modifier = Modifier.size(24.dp),
                        tint = colorResource(id = R.color.gray_50)
                    )
                }
            }
        },
        keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Default
        ),
        keyboardActions = KeyboardActions(
            onDone = { onImeAction() }
        ),
        colors = TextFieldDefaults.colors(
            focusedTextColor = MaterialTheme.colorScheme.onSurface,
            focusedContainerColor = MaterialTheme.colorScheme.surface,
            focusedPlaceholderColor = colorResource(id = R.color.gray_50)
        )
    )
}

@Composable
fun AskDalnotixTitle(
    title: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = title,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.displayMedium
    )
}

/**
 * Top bar with an empty title; its only control is the close icon, which calls onClose.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AskDalnotixTopAppBar(
    onClose: () -> Unit
) {
    TopAppBar(
        title = { },
        modifier = Modifier.withShadow(),
        navigationIcon = {
            IconButton(onClick = onClose) {
                Icon(imageVector = Icons.Filled.Close, contentDescription = null)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    )
}

/**
 * One related item, shown as its title only. The whole box is clickable and returns the same item
 * to onClick; enabled comes from the caller.
 */
@Composable
fun InkdocItemView(
    inkdoc: InkdocItem,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: (InkdocItem) -> Unit
) {
    val mod = modifier
        .clickable(
            enabled = enabled,
            onClick = { onClick(inkdoc) }
        )

    Box(modifier = mod) {
        Column {
            Text(
                text = inkdoc.title,
                modifier = Modifier.padding(vertical = 12.dp),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

/**
 * Draws a loaded answer. The text picks one of three outcomes: the org-level marker with a Library
 * query, any other text starting with "UNKNOWN", or a real answer with its item list. The feedback
 * row is also hidden whenever offerExplore is true.
 */
@Composable
private fun LoadedResponseView(
    state: ExploreOfferState.Loaded,
    text: String,
    intro: IntroStateHolder,
    isFeedbackVisible: Boolean,
    feedbackState: FeedbackState,
    onSelectFeedbackOption: (RelevanceFeedback) -> Unit,
    type: AskDalnotixQueryType,
    inkdocs: List<InkdocItem>,
    onClickInkdoc: (InkdocItem) -> Unit
) {
    // Responses starting with "UNKNOWN" carry no answer to show.
    val showFeedbackRow = !state.offerExplore
        && text != "UNKNOWN_WITH_ORG_LEVEL_RESULT"
        && !text.startsWith("UNKNOWN")

    // The first argument controls the feedback options in the row. For example, a real answer with
    // offerExplore false gives true, while "UNKNOWN_X" gives false.
    WhatWeFoundRow(
        showFeedbackRow,
        intro,
        isFeedbackVisible,
        feedbackState,
        onSelectFeedbackOption
    )

    // This exact check must come before the startsWith check below, which would also match
    // "UNKNOWN_WITH_ORG_LEVEL_RESULT". For a non-Library type, that same text falls through to the
    // generic nothing-found message.
    if (text == "UNKNOWN_WITH_ORG_LEVEL_RESULT" && type == AskDalnotixQueryType.Library) {
        AskDalnotixStatusText(
            text = stringResource(id = R.string.nothing_found_in_org),
            modifier = Modifier.padding(bottom = 16.dp)
        )
    } else if (text.startsWith("UNKNOWN") || (text == "UNKNOWN_WITH_ORG_LEVEL_RESULT")) {
        AskDalnotixStatusText(
            text = stringResource(id = R.string.nothing_found),
            modifier = Modifier.padding(bottom = 16.dp)
        )
    } else {
        // Only a real answer reaches this branch, so the learn-more heading and the item list
        // appear only together with answer text. It uses 32dp bottom padding instead of 16dp to
        // set the list apart.
        AskDalnotixStatusText(
            text = text,
            modifier = Modifier.padding(bottom = 32.dp),
            state = VerificationState.NONE
        )

        AskDalnotixSubtitle(
            title = stringResource(id = R.string.learn_more),
            modifier = Modifier.padding(bottom = 12.dp)
        )

        // Items are drawn in list order. An empty list leaves the learn-more heading with nothing
        // under it.
        for (inkdoc in inkdocs) {
            InkdocItemView(
                inkdoc = inkdoc,
                enabled = isFeedbackVisible,
                modifier = Modifier,
                onClick = onClickInkdoc
            )
        }
    }
}

/**
 * Shown for a rejected query. The feedback flag passed to the row is always false, and the message
 * is a fixed string resource, while the visibility and feedback arguments are passed through
 * unchanged.
 */
@Composable
private fun RejectedResponseView(
    intro: IntroStateHolder,
    isFeedbackVisible: Boolean,
    feedbackState: FeedbackState,
    onSelectFeedbackOption: (RelevanceFeedback) -> Unit
) {
    WhatWeFoundRow(
        false,
        intro,
        isFeedbackVisible,
        feedbackState,
        onSelectFeedbackOption
    )
    AskDalnotixStatusText(
        text = stringResource(id = R.string.comprehend_reject),
        modifier = Modifier.padding(vertical = 16.dp)
    )
}
