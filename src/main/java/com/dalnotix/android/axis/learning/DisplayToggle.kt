package com.dalnotix.android.axis.learning

/**
 * Simple on/off display state.
 *
 * @property ENABLED When shown.
 * @property DISABLED When hidden.
 */
enum class DisplayToggle {
    /**
     * Adding a constant breaks every exhaustive when over this enum.
     */
    ENABLED,
    DISABLED
}
