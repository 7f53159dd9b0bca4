package com.dalnotix.android.axis.learning

/**
 * Describes the courseAssignment state with [REQUESTED], [APPROVED] and [OTHER] values.
 */
enum class SignOffState {

    // Indicates an existing sign-off approval request.
    REQUESTED,

    // Indicates that an existing sign-off approval request has been approved.
    APPROVED,

    // Indicates any other state.
    OTHER
}
