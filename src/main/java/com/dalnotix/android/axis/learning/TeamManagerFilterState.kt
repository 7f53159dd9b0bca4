/*
 * Each subclass fixes its type string; as plain classes, instances compare by identity.
 */
package com.dalnotix.android.axis.learning

sealed class TeamManagerFilterState(val type: String) {
    class Active : TeamManagerFilterState("active")
    class Completed : TeamManagerFilterState("completed")
    class Approvals : TeamManagerFilterState("approvals")
}
