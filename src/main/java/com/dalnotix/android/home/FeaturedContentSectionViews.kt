/*
 * Shows a featured content item as an image with its text, stacked in a column on phones and side
 * by side on tablets. FeaturedContentItem picks the layout from DeviceInfo, and both layouts make
 * the whole item one clickable area that passes the item to onItemClick. The tablet path goes
 * through TabletSubcomposeLayout, which measures the image first and then hands the image's pixel
 * size to the text slot so the text can match the image height.
 */
package com.dalnotix.android.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale
import com.dalnotix.android.axis.R
import com.dalnotix.api.FeaturedContent
import device.DeviceInfo
import androidx.compose.ui.layout.SubcomposeLayout

/**
 * Gap between the image and the text on tablets; it is also subtracted when the text width is
 * computed.
 */
val TABLET_SPACING_IN_DP = 24.dp

/**
 * Share of the incoming maximum width that FeaturedContentImage takes, on phones as well as
 * tablets.
 */
const val FEATURED_CONTENT_TABLET_IMAGE_RATIO = 0.4f
const val FEATURED_CONTENT_MAX_MESSAGE_LINES_PHONE = 4
/**
 * Width over height, so an image 133dp wide is 100dp tall.
 */
const val FEATURED_IMAGE_ASPECT_RATIO = 1.33f

/**
 * With a null url only the neutral background Surface is drawn; otherwise the image is loaded into
 * it, with the placeholder shown until loading ends.
 */
@Composable
private fun FeaturedContentImage(
    url: String?,
    modifier: Modifier = Modifier
) {
    val bgColor = colorResource(id = R.color.neutral_300)
    // The caller's modifier comes first, so the 0.4 width and aspect ratio here apply after any
    // size the caller sets.
    Surface(
        modifier = modifier
            .fillMaxWidth(FEATURED_CONTENT_TABLET_IMAGE_RATIO)
            .aspectRatio(FEATURED_IMAGE_ASPECT_RATIO),
        color = bgColor,
        contentColor = contentColorFor(MaterialTheme.colorScheme.surface)
    ) {
        url?.let {
            // Keying the memory cache by the url lets the same image be reused from memory when
            // the item is shown again.
            val request = ImageRequest.Builder(LocalContext.current)
                .data(url)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .memoryCacheKey(url)
                .scale(Scale.FIT)
                .crossfade(true)
                .build()
            AsyncImage(
                model = request,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                placeholder = painterResource(id = R.drawable.placeholder_rectangle),
                contentScale = ContentScale.Crop
            )
        }
    }
}

@Composable
fun FeaturedContentItem(
    item: FeaturedContent,
    enabled: Boolean,
    isHomeScreen: Boolean,
    onItemClick: (FeaturedContent) -> Unit
) {
    // isHomeScreen only reaches the phone layout; the tablet layout shows the text without that
    // line limit.
    if (DeviceInfo.deviceIsPhone()) {
        PhoneContentView(onItemClick, enabled, item, isHomeScreen)
    } else {
        TabletContentView(onItemClick, enabled, item)
    }
}

@Composable
private fun PhoneContentView(
    onItemClick: (FeaturedContent) -> Unit,
    enabled: Boolean,
    content: FeaturedContent,
    isHomeScreen: Boolean
) {
    val interactionModifier = Modifier
        .fillMaxWidth()
        .clickable(enabled) { onItemClick(content) }
    Column(
        modifier = interactionModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The phone layout also loads the tablet image url.
        FeaturedContentImage(
            content.imageUrl?.tablet,
            Modifier.aspectRatio(FEATURED_IMAGE_ASPECT_RATIO)
        )
        // On the home screen the message is capped at 4 lines; elsewhere Int.MAX_VALUE leaves it
        // without a practical limit.
        FeaturedContentDataView(
            content,
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
                if (isHomeScreen) FEATURED_CONTENT_MAX_MESSAGE_LINES_PHONE else Int.MAX_VALUE
        )
    }
}

@Composable
private fun TabletContentView(
    onItemClick: (FeaturedContent) -> Unit,
    enabled: Boolean,
    content: FeaturedContent
) {
    val interactionModifier = Modifier
        .fillMaxWidth()
        .clickable(enabled) { onItemClick(content) }
    Row(
        modifier = interactionModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The text size depends on the image's measured size, which a plain Row cannot supply
        // before measuring, so the subcompose layout measures the image first.
        TabletSubcomposeLayout(
            imageContent = {
                FeaturedContentImage(
                    content.imageUrl?.tablet,
                    Modifier
                        .fillMaxWidth(FEATURED_CONTENT_TABLET_IMAGE_RATIO)
                        .aspectRatio(FEATURED_IMAGE_ASPECT_RATIO)
                )
            },
            metadataContent = { imageSize ->
                val imageDpSize = with(LocalDensity.current) { imageSize.toDpSize() }
                // Remaining screen width beside the image, the screen padding and the spacing
                val metadataWidth = LocalConfiguration.current.screenWidthDp.dp -
                    DeviceInfo.horizontalPadding() * 2 -
                    TABLET_SPACING_IN_DP -
                    imageDpSize.width
                Column(
                    modifier = Modifier
                        .height(imageDpSize.height)
                        .alignByBaseline()
                        .width(metadataWidth)
                        .padding(start = TABLET_SPACING_IN_DP),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    FeaturedContentDataView(
                        content,
                        Modifier.fillMaxWidth()
                    )
                }
            }
        )
    }
}

@Composable
fun TabletSubcomposeLayout(
    modifier: Modifier = Modifier,
    placeImageContent: Boolean = true,
    imageContent: @Composable () -> Unit,
    metadataContent: @Composable (Size) -> Unit
) {
    // The reported width and height come from the image alone, and the metadata is placed starting
    // at x equal to the image width.
    SubcomposeLayout(
        modifier = modifier
    ) { constraints: Constraints ->
        val imageContentPlaceables = subcompose(SlotsEnum.Image, imageContent).map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
        // Width is the sum of all image placeable widths and is 0 if the slot emits nothing.
        val width = imageContentPlaceables.fold(0) { acc, placeable -> acc + placeable.width }
        // The fold drops the accumulator, so height is the last placeable's height, or 0 when
        // there is none.
        val height = imageContentPlaceables.fold(0) { _, placeable -> placeable.height }
        // The metadata is composed after the image is measured so it can size itself to the image
        val metadataContentPlaceables = subcompose(SlotsEnum.Metadata) {
            // Size is in pixels. For example, with a 736dp maximum width the image is 294.4dp wide
            // and about 221.4dp tall, and TabletContentView converts these back to dp.
            metadataContent(Size(width.toFloat(), height.toFloat()))
        }.map { it.measure(constraints) }
        val adjustedWidth = width
        layout(adjustedWidth, height) {
            // When placeImageContent is false the image is still measured and its width still
            // offsets the metadata, leaving an empty gap.
            if (placeImageContent) {
                imageContentPlaceables.forEach { it.placeRelative(0, 0) }
            }
            metadataContentPlaceables.forEach { it.placeRelative(adjustedWidth, 0) }
        }
    }
}
