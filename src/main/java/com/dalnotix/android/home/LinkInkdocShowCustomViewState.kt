/*
 * Factory that returns a new MutableState for a View, starting at null, on each call.
 */
package com.dalnotix.android.home

import android.view.View
import androidx.compose.runtime.mutableStateOf

val LinkInkdocShowCustomViewState = { mutableStateOf<View?>(null) }
