/*
 * Closed set of four singleton states: filter or sort, for teams or courses.
 */
package com.dalnotix.android.axis.learning

internal sealed class TeamsSettingsState {
    object TeamsFilter: TeamsSettingsState()
    object TeamsSort: TeamsSettingsState()
    object CoursesFilter: TeamsSettingsState()
    object CoursesSort: TeamsSettingsState()
}
