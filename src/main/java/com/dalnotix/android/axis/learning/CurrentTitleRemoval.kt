package com.dalnotix.android.axis.learning

/**
 * Whether the current title is removed or retained.
 */
sealed class CurrentTitleRemoval {
    /**
     * These hold no state, so callers can check them with is or ==.
     */
    object CurrentTitleRetained : CurrentTitleRemoval()
    object CurrentTitleRemoved : CurrentTitleRemoval()
}
