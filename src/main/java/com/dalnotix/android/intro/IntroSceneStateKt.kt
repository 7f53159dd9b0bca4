/*
 * Gives a modifier that publishes its element as the current scene target, and keeps one state
 * holder across recompositions.
 */
package com.dalnotix.android.intro

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned

fun Modifier.sceneTarget(
    state: IntroStateHolder,
    style: SceneStyle,
    content: @Composable IntroSceneScope.() -> Unit
): Modifier = this
    .onGloballyPositioned { coordinates ->
        state.state.value = SceneTarget(coordinates, style, content)
    }


@Composable
fun rememberIntroSceneState(): IntroStateHolder =
    remember { IntroStateHolder() }
