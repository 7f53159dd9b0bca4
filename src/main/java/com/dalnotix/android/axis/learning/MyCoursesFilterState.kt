/*
 * Pairs each course filter with a string type and a boolean state.
 */
package com.dalnotix.android.axis.learning

enum class MyCoursesFilterState (val type: String, val state: Boolean) {
    Active("active", true),
    Completed("completed", false)
}
