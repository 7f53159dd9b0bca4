/*
 * Two course filters; as an enum the type is Serializable, which argument passing needs.
 */
package com.dalnotix.android.axis

enum class AllCoursesType {
    InProgressActive, NotStartedActive;
}
