package com.dalnotix.android.axis.learning

/**
 * Value set representing the scrolling state of the toolbar.
 */
sealed class ToolbarScrollState {
    /**
     * Toolbar follows the user as they scroll down the screen.
     */
    object Scroll: ToolbarScrollState()
    /**
     * Toolbar remains in a sticky position.
     */
    object Pin: ToolbarScrollState()
}
