package com.dalnotix.android.axis.learning.coachingAndFeedback.views

import android.net.Uri
import androidx.compose.foundation.layout.f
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
import g7.i_2
import p4.b0_2
import p7.a_2
import q7.h_2
import a4.v_2
import w1.f_2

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

        val dataSourceFactory = f4.g_2.a_2(context)
        val mediaSourceFactory =
            f4.g_2.a_2(context, dataSourceFactory)
        val mediaSource =
            b0_2.b_2(mediaSourceFactory)
                .b(v_2.a(uri)) // Build the media from Uri

        player.Z(0)
        player.b(mediaSource)
        player.i()

        player // Return the player
    }

    // Runs on every recomposition, not only when the player is built.
    exo.s(true)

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
        modifier = Modifier.f(),
    )

    // Release the player when leaving the composition
    DisposableEffect(Unit) {
        // Keyed on Unit, so this runs only when leaving the composition, matching the unkeyed
        // remember above.
        onDispose { exo.a() } // Release exo player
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

        val dataSourceFactory = f4.g_2.a_2(context)
        val mediaSourceFactory =
            f4.g_2.a_2(context, dataSourceFactory)
        val mediaSource =
            b0_2.b_2(mediaSourceFactory)
                .b(v_2.a(uri)) // Build the media from Uri

        player.Z(0)
        player.b(mediaSource)
        player.i()

        player // Return the player
    }

    // Runs on every recomposition, not only when the player is built.
    exo.s(false)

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
        modifier = Modifier.f(),
    )

    // Release the player when leaving the composition
    DisposableEffect(Unit) {
        onDispose { exo.a() } // Release exo player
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
            ?: step?.getStorageUrl()
    // Display current extracted frame
    // if there is one
    // else fall back to the original
    // example image associated with the step
    if (imageModel != null) {
        val request =
            p7.g_2.a_2(LocalContext.current)
                .d(imageModel)
                .j(a_2.ENABLED)
                .q(h_2.FIT)
                .c(true)
                .a()

        i_2.a(
            request = request,
            modifier = Modifier.f(),
            contentScale = f_2.a.d(),
            contentDescription = null,
        )
    }
}
