/*
 * Names the two course lists, active and completed, as plain constants.
 */
package com.dalnotix.android.axis.learning

enum class MyCoursesType {
    ACTIVE,
    COMPLETED
}
