package com.dalnotix.android.axis.learning.coachingAndFeedback.views

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import androidx.compose.ui.layout.ContentScale
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale

@Composable
fun DisplayVideo(uri: Uri) {
    val context = LocalContext.current

    // remember + DisposableEffect manages player and release
    val exo: ExoPlayer = remember {
        // remember has no key, so this player is built once per composition entry and a later uri
        // passed in is not loaded into it.
        val player =
            ExoPlayer.Builder(context)
                .build() // Build the player

        val dataSourceFactory = DefaultDataSource.Factory(context)
        val mediaSourceFactory =
            DefaultDataSource.Factory(context, dataSourceFactory)
        val mediaSource =
            ProgressiveMediaSource.Factory(mediaSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri)) // Build the media from Uri

        player.seekTo(0)
        player.setMediaSource(mediaSource)
        player.prepare()

        player // Return the player
    }

    // Runs on every recomposition, not only when the player is built.
    exo.playWhenReady = true

    AndroidView(
        factory = { // Return the PlayerView showing the player
            PlayerView(context).apply {
                useController = true
                // FIT scales the whole video inside the view, leaving empty bands rather than
                // cropping.
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                player = exo
            }
        },
        modifier = Modifier.fillMaxSize(),
    )

    // Release the player when leaving the composition
    DisposableEffect(Unit) {
        // Keyed on Unit, so this runs only when leaving the composition, matching the unkeyed
        // remember above.
        onDispose { exo.release() } // Release exo player
    }
}

@Composable
fun DisplayFrame(uri: Uri) {
    val context = LocalContext.current

    // remember + DisposableEffect manages player and release
    val exo: ExoPlayer = remember {
        val player =
            ExoPlayer.Builder(context)
                .build() // Build the player

        val dataSourceFactory = DefaultDataSource.Factory(context)
        val mediaSourceFactory =
            DefaultDataSource.Factory(context, dataSourceFactory)
        val mediaSource =
            ProgressiveMediaSource.Factory(mediaSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri)) // Build the media from Uri

        player.seekTo(0)
        player.setMediaSource(mediaSource)
        player.prepare()

        player // Return the player
    }

    // Runs on every recomposition, not only when the player is built.
    exo.playWhenReady = false

    AndroidView(
        factory = { // Return the PlayerView showing the player
            PlayerView(context).apply {
                useController = false
                // ZOOM fills the view and crops the video edges that overflow.
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                player = exo
                // Keeps the zoomed, cropped video inside the view's outline shape.
                clipToOutline = true
            }
        },
        modifier = Modifier.fillMaxSize(),
    )

    // Release the player when leaving the composition
    DisposableEffect(Unit) {
        onDispose { exo.release() } // Release exo player
    }
}

@Composable
fun DisplayFullImage(
    uri: Uri?,
    step: CoachingStep?,
) {

    // The uri wins over the step's storage URL; with both null nothing is drawn.
    val imageModel =
        uri
            ?: step?.storageUrl
    // Display current extracted frame
    // if there is one
    // else fall back to the original
    // example image associated with the step
    if (imageModel != null) {
        val request =
            ImageRequest.Builder(LocalContext.current)
                .data(imageModel)
                .diskCachePolicy(CachePolicy.ENABLED)
                .scale(Scale.FIT)
                .crossfade(true)
                .build()

        AsyncImage(
            model = request,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
            contentDescription = null,
        )
    }
}
