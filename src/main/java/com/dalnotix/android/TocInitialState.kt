/*
 * A single shared factory that returns a new Boolean state, starting false, on each call.
 */
package com.dalnotix.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TocInitialState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
