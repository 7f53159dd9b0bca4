package com.dalnotix.android.utils

import androidx.lifecycle.Observer

/**
 * An [Observer] for [OneShotValue]s.
 *
 * The handler is *only* called when [OneShotValue.takeValue] returns a value.
 */
class EventObserver<T>(private val handler: (T) -> Unit) : Observer<OneShotValue<T>> {
    fun onEvent(eventValue: OneShotValue<T>) {
        eventValue.takeValue()?.let {
            handler.invoke(it)
        }
    }

    /**
     * Delegates to onEvent, so a null from takeValue skips the handler.
     */
    override fun onChanged(value: OneShotValue<T>) {
        onEvent(value)
    }
}
