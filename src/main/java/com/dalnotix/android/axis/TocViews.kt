/*
 * Compose views for a reader's table of contents: a padded screen with a connectivity banner above
 * a scrolling column of title, thumbnail and nested unit, chapter, exhibit and section rows, a
 * toolbar that switches between a detail app bar and a plain toolbar, a play/pause button and an
 * invisible audio player. DisplayReaderViewToc places the banner, then hands everything to
 * DisplayReaderViewTocContent, which feeds TocData to ReaderViewTitleAndThumbnail and
 * ShowReaderViewTocAndActions. No view keeps its own state: scroll state, the selected exhibit and
 * the click handlers all come from the caller. AudioPlayerView depends on an order: prepare when
 * its keys change, keep playback paused, release on leaving composition.
 */
package com.dalnotix.android.axis

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import com.dalnotix.android.DisplayTopAppBarItems
import com.dalnotix.android.ReaderViewMode
import com.dalnotix.android.TocData
import com.dalnotix.android.UpdateAction
import com.dalnotix.android.appBarModifier
import com.dalnotix.android.displayExhibitName
import com.dalnotix.android.displayInkdocTitle
import com.dalnotix.android.displaySectionName
import com.dalnotix.android.displayToolbar
import com.dalnotix.android.displayUnitName
import com.dalnotix.android.LayoutWithLanguageBasedDirection
import com.dalnotix.android.tocFragmentNavigationIcon
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.utils.HtmlUtils
import com.dalnotix.android.utils.ThumbnailModel

@Composable
fun DisplayReaderViewToc(
    selectedExhibitId: String?,
    padding: PaddingValues,
    state: ScrollState,
    data: TocData?,
    isTablet: Boolean,
    imageLoader: ImageLoader,
    buttonState: UpdateAction?,
    deviceConnected: Boolean,
    liveViewEnabled: Boolean,
    inkdocLoadingState: NetworkState?,
    inkdocViewType: ReaderViewMode?,
    handleButtonClick: () -> Unit,
    navigateToExhibit: (String) -> Unit,
    navigateToPageSection: (exhibitId: String, fragment: String) -> Unit,
    onShowLiveView: () -> Unit,
) {
    // The caller's padding is applied once here, so the banner and the scrolling content both sit
    // inside it.
    Box(modifier = Modifier.padding(padding)) {
        Column {
            // The banner is a sibling of the scrolling column rather than inside it, so it stays
            // in place while the table of contents scrolls.
            DisplayNoInternetBannerContent(
                deviceConnected = deviceConnected,
            )
            DisplayReaderViewTocContent(
                state = state,
                data = data,
                isTablet = isTablet,
                imageLoader = imageLoader,
                buttonState = buttonState,
                inkdocViewType = inkdocViewType,
                deviceConnected = deviceConnected,
                liveViewEnabled = liveViewEnabled,
                onShowLiveView = onShowLiveView,
                handleButtonClick = handleButtonClick,
                navigateToExhibit = navigateToExhibit,
                selectedExhibitId = selectedExhibitId,
                inkdocLoadingState = inkdocLoadingState,
                navigateToPageSection = navigateToPageSection,
            )
        }
    }
}

@Composable
private fun DisplayReaderViewTocContent(
    state: ScrollState,
    data: TocData?,
    isTablet: Boolean,
    imageLoader: ImageLoader,
    buttonState: UpdateAction?,
    inkdocViewType: ReaderViewMode?,
    deviceConnected: Boolean,
    liveViewEnabled: Boolean,
    onShowLiveView: () -> Unit,
    handleButtonClick: () -> Unit,
    navigateToExhibit: (String) -> Unit,
    selectedExhibitId: String?,
    inkdocLoadingState: NetworkState?,
    navigateToPageSection: (exhibitId: String, fragment: String) -> Unit,
) {
    // Padding comes after verticalScroll, so the 8dp gap belongs to the scrolled content and
    // scrolls away with it instead of staying as a fixed margin.
    Column(
        modifier = Modifier
            .verticalScroll(state)
            .padding(
                vertical = 8.dp,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header is skipped while data is null, but the list below is still composed and
        // receives the null data.
        data?.let { data ->
            ReaderViewTitleAndThumbnail(
                isTablet,
                data.title,
                data.thumbnailId,
                imageLoader,
            )
        }

        ShowReaderViewTocAndActions(
            buttonState,
            inkdocViewType,
            deviceConnected,
            onShowLiveView,
            handleButtonClick,
            data,
            liveViewEnabled,
            navigateToExhibit,
            selectedExhibitId,
            inkdocLoadingState,
            navigateToPageSection,
        )

    }
}

@Composable
fun DisplayTocChapterName(
    modifier: Modifier,
    chapter: String,
    designation: String?,
    enumeration: String?,
    bitmap: Bitmap?,
) {
    // The text column takes weight 1f, so it fills the width left over and the optional bitmap
    // stays pinned at the trailing end.
    Row(
        modifier = modifier
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // Designation and enumeration
            if (designation.isNullOrEmpty().not()) {
                // The designation line appears only for a non-empty designation, for example
                // designation "Chapter" with enumeration "2" gives "Chapter 2" above the title.
                Text(
                    text = "$designation $enumeration",
                    color = colorResource(id = R.color.neutral_900),
                    fontWeight = FontWeight.Normal,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            // The title goes through HtmlUtils.fromHtml and is flattened with toString, so any
            // styling that result carries is dropped and only its text is shown.
            Text(
                text = HtmlUtils.fromHtml(chapter).toString(),
                color = colorResource(id = R.color.neutral_900),
                style = MaterialTheme.typography.bodyLarge,
                // Set fontWeight to bold if designation is not empty (for the font to be bolder than the enumeration text)
                fontWeight = if (designation.isNullOrEmpty().not()) FontWeight.Bold else FontWeight.Normal,
            )
        }
        // chapter bitmap
        bitmap?.let { chapterBitmap ->
            Image(
                bitmap = chapterBitmap.asImageBitmap(),
                contentDescription = "some useful description",
                modifier = Modifier.size(33.dp),
            )
        }
    }
}

@Composable
fun PlayPauseView(
    playAction: () -> Unit,
    isPlaying: Boolean,
) {
    // The button keeps a 48dp touch target while the icon inside is drawn at 24dp.
    IconButton(
        onClick = playAction,
        modifier = Modifier.size(48.dp),
    ) {
        // Icon and content description both switch on isPlaying, so the button shows pause while
        // playing and play otherwise, and screen readers announce the matching action.
        Icon(
            imageVector = ImageVector.vectorResource(
                if (isPlaying) {
                    R.drawable.pause_circle_24px
                } else {
                    R.drawable.play_circle_24px
                },
            ),
            contentDescription = stringResource(
                if (isPlaying) {
                    R.string.pause
                } else {
                    R.string.play
                },
            ),
            modifier = Modifier.size(24.dp),
        )
    }
}

@Composable
fun AudioPlayerView(
    player: ExoPlayer,
    audioUrl: String,
    preparePlayer: (String?) -> Unit,
) {
    // Remember the ExoPlayer instance
    val exoPlayer = remember(player, audioUrl) {
        // Runs during composition, once for each new pair of player and audioUrl, so
        // recompositions with the same keys don't prepare the player again.
        preparePlayer(audioUrl)
        player
    }
    // Set playWhenReady to false initially
    exoPlayer.playWhenReady = false

    // Integrate ExoPlayer using AndroidView
    AndroidView(
        factory = { ctx ->
            PlayerView(ctx).apply {
                // The view exists only to attach the player: the controller is hidden and
                // disabled, and the 0dp size keeps it from taking any space.
                setPlayer(exoPlayer)
                hideController()
                useController = false
                setControllerHideOnTouch(false)
            }
        },
        modifier = Modifier.size(0.dp),
    )

    // Release the player when the composable is disposed
    DisposableEffect(Unit) {
        // Keyed on Unit, so this runs only when the composable leaves composition, not when player
        // or audioUrl change, and it releases the player that was passed in.
        onDispose {
            player.release()
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TocToolbar(
    isUserSession: Boolean = true,
    layoutDirection: LayoutDirection,
    selectedExhibitId: String?,
    isDetailOpen: State<Boolean>,
    deviceConnected: Boolean,
    shareInkdocLink: (selectedExhibitId: String?) -> Unit,
    onNavigationClicked: () -> Unit,
    onNavigateUp: () -> Unit,
    onSearchClick: () -> Unit,
    onNotebookClick: () -> Unit,
    onPollyClick: () -> Unit,
    toggleSelectedIndex: Int,
    pollyEnabled: Boolean = false,
    isPlayingState: Boolean = false,
    onToggleStateChanged: (Int) -> Unit,
    showToggleOptions: Boolean,
) {

    LayoutWithLanguageBasedDirection(layoutDirection) {
        // Reading isDetailOpen.value here makes the toolbar recompose and switch bars whenever
        // that state changes; the detail bar also needs a selected exhibit.
        if (selectedExhibitId != null && isDetailOpen.value) {
            TopAppBar(
                title = {},
                modifier = Modifier.appBarModifier(),
                navigationIcon = {
                    tocFragmentNavigationIcon {
                        onNavigationClicked.invoke()
                    }
                },
                actions = {
                    if (isUserSession) {
                        DisplayTopAppBarItems(
                            onNotebookClicked = onNotebookClick,
                            onPollyButtonClick = onPollyClick,
                            onPageShareClicked = {
                                shareInkdocLink(selectedExhibitId)
                            },
                            onSearchClicked = onSearchClick,
                            deviceConnected = deviceConnected,
                            pollyEnabled = pollyEnabled,
                            isPlayingState = isPlayingState,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
            )
        } else {
            // With no exhibit selected or the detail closed, the plain toolbar takes over with the
            // toggle index and its callbacks.
            displayToolbar(
                toggleSelectedIndex,
                showToggleOptions,
                onNavigateUp,
                onToggleStateChanged,
            )
        }
    }
}

@Composable
fun ReaderViewTitleAndThumbnail(
    isTablet: Boolean,
    title: String?,
    thumbnailId: String?,
    imageLoader: ImageLoader,
) {
    val context = LocalContext.current
    // Tablets align the thumbnail to the start, other devices center it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                vertical = 16.dp,
            ),
        horizontalAlignment = if (isTablet) Alignment.Start else Alignment.CenterHorizontally,
    ) {
        // Nothing is requested or drawn while thumbnailId is null; otherwise Coil loads a
        // ThumbnailModel built from the id, showing the placeholder until it arrives and then
        // crossfading.
        thumbnailId?.let { thumbnailId ->
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(ThumbnailModel(thumbnailId))
                    .scale(Scale.FIT)
                    .crossfade(true)
                    .build(),
                contentDescription = "",
                imageLoader = imageLoader,
                modifier = Modifier
                    .height(142.dp)
                    .padding(
                        horizontal = 8.dp,
                        vertical = 16.dp,
                    )
                    .aspectRatio(0.91f, matchHeightConstraintsFirst = false),
                placeholder = painterResource(id = R.drawable.placeholder_rectangle),
                contentScale = ContentScale.Fit,
            )
        }
    }
    // The title is placed after the column, not inside it, so the column's alignment doesn't apply
    // to it; a null title becomes an empty string.
    displayInkdocTitle(
        title = title ?: "",
    )
}

@Preview(showBackground = true)
@Composable
fun ReaderViewTitleAndThumbnailPreview() {
    // Preview with fixed sample values and a new ImageLoader built from the preview context.
    ReaderViewTitleAndThumbnail(
        isTablet = true,
        title = "Title",
        thumbnailId = "",
        imageLoader = ImageLoader(LocalContext.current),
    )
}

@Composable
fun ReaderViewTocItems(
    data: TocData?,
    enabled: Boolean,
    navigateToExhibit: (String) -> Unit,
    selectedExhibitId: String?,
    navigateToPageSection: (exhibitId: String, fragment: String) -> Unit,
) {
    // Emits rows straight into the caller's layout in document order: unit name, then each
    // chapter, its exhibits and each exhibit's sections; null data or null units emit nothing.
    data?.units?.forEach { unit ->
        displayUnitName(
            modifier = Modifier.fillMaxWidth(),
            unit = unit.title ?: "",
            designation = unit.designation,
            enumeration = unit.enumeration,
        )

        unit.chapters.forEach { chapter ->
            DisplayTocChapterName(
                modifier = Modifier.fillMaxWidth(),
                chapter = chapter.title ?: "",
                designation = chapter.designation,
                enumeration = chapter.enumeration,
                bitmap = chapter.chapterBitmap,
            )
            // Exhibit rows follow the enabled flag and are marked selected when their id equals
            // selectedExhibitId; a click sends that id to navigateToExhibit.
            chapter.exhibits.forEach { exhibit ->
                displayExhibitName(
                    modifier = Modifier.fillMaxWidth(),
                    exhibit = exhibit.title ?: "",
                    enabled = enabled,
                    isSelectedExhibit = exhibit.exhibitId == selectedExhibitId,
                    onExhibitClick = { navigateToExhibit(exhibit.exhibitId) },
                )
                // Section rows are always enabled; a click passes the parent exhibit's id and the
                // section's href as the fragment.
                exhibit.sections.forEach { section ->
                    displaySectionName(
                        modifier = Modifier.fillMaxWidth(),
                        name = if (!section.title.isNullOrEmpty()) {
                            section.title
                        } else {
                            // A null or empty section title falls back to the localized
                            // untitled-section string.
                            stringResource(id = R.string.untitled_section)
                        },
                        enabled = true,
                        onSectionClick = {
                            navigateToPageSection.invoke(exhibit.exhibitId, section.href)
                        },
                    )
                }
            }
        }
    }
}
