package com.dalnotix.android

import androidx.compose.runtime.State
import com.dalnotix.android.ask.AskDalnotixData

/**
 * Evaluated on every call, so it reflects the current values. askData may hold null.
 */
internal class AskEnabledCheck(
    private val askData: State<AskDalnotixData?>,
    private val flag: State<Boolean>,
) : () -> Boolean {
    // Enabled only when the data allows it and the flag is set.
    override fun invoke(): Boolean = askData.value?.enableAskDalnotix == true && flag.value
}
