/*
 * Runs the caller's content with an IntroSceneScope built on the given state holder. It also
 * composes ScenePopup with the popup arguments, but only while visible is true.
 */
package com.dalnotix.android.intro

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates

@Composable
fun IntroScene(
    visible: Boolean,
    onShowSceneCompleted: () -> Unit,
    state: IntroStateHolder = rememberIntroSceneState(),
    popupVisible: Boolean = false,
    popup: ((LayoutCoordinates, Rect, Float, Boolean) -> Pair<Float, Float>)?,
    content: @Composable IntroSceneScope.() -> Unit
) {
    // Keyed on state, so a new scope is built only when a different holder is passed in.
    val scope = remember(state) { IntroSceneScope(state) }
    scope.content()
    if (visible) {
        ScenePopup(state, popupVisible, popup, onShowSceneCompleted)
    }
}
