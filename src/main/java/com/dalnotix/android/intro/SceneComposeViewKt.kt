/*
 * Shows composable content in a SceneComposeView overlay that exists while this call stays in
 * composition. The overlay is linked to the caller's composition context.
 */
package com.dalnotix.android.intro

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCompositionContext
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalView
import java.util.UUID

@Composable
fun SceneWindow(content: @Composable () -> Unit) {
    val view = LocalView.current
    val parent = rememberCompositionContext()
    // Lets the overlay always draw the latest lambda even though the view itself is created only
    // once.
    val currentContent by rememberUpdatedState(content)

    // Saved so the overlay keeps the same saveable tag across state restoration.
    val uniqueId = rememberSaveable { UUID.randomUUID() }

    val composeView = remember {
        SceneComposeView(view, uniqueId).apply {
            attachContent(parent) {
                currentContent()
            }
        }
    }

    DisposableEffect(composeView) {
        composeView.show()
        onDispose {
            composeView.dispose()
        }
    }
}
