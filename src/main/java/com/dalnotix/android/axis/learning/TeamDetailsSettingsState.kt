/*
 * Four singleton settings states: sort and filter, each for courses and for members.
 */
package com.dalnotix.android.axis.learning

sealed class TeamDetailsSettingsState {
    object CourseSort : TeamDetailsSettingsState()
    object CourseFilter : TeamDetailsSettingsState()
    object MemberSort : TeamDetailsSettingsState()
    object MemberFilter : TeamDetailsSettingsState()
}
