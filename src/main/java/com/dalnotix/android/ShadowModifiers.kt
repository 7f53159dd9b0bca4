/*
 * Appends a fixed 3dp elevation shadow after the modifiers already in the chain.
 */
package com.dalnotix.android

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

fun Modifier.withShadow(): Modifier =
    this.then(Modifier.shadow(elevation = 3.dp))
