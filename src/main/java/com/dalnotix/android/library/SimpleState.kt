package com.dalnotix.android.library

/**
 * A simple state that can be cycled between the two values.
 */
sealed class SimpleState() {
    /**
     * These are two data-free singletons. What First and Second stand for is left to the caller.
     */
    object First : SimpleState() {}
    object Second : SimpleState() {}
}
