package com.dalnotix.android.axis.learning

/**
 * [sealed class] for the states of the fab circle on the assign course screen.
 *
 * Possible states:
 *
 * # Show
 * Shows the fab circle.
 *
 * # Hide
 * Hides the fab circle.
 */
sealed class AssignCourseFabState {

    /**
     * Data structure to represent a show state of fab circle.
     */
    object Show : AssignCourseFabState()

    /**
     * Data structure to represent a hide state of fab circle.
     */
    object Hide : AssignCourseFabState()
}
