package com.dalnotix.android.library

/**
 * A simple state that can be cycled between On and Off.
 *
 * @param enabled true if this flag is in an enabled state
 */
sealed class FlagState(val enabled: Boolean) {
    /**
     * Both states are singletons, so compare with == or is. enabled gives the Boolean form.
     */
    object Off : FlagState(false) {}
    object On : FlagState(true) {}
}
