/*
 * Outcomes for assigning courses: with a given team, without teams, or not allowed.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.api.Team

sealed class AssignCoursesState {
    class CanAssignWithTeams(val team: Team) : AssignCoursesState()
    class CanAssignWithoutTeams : AssignCoursesState()
    class CannotAssign : AssignCoursesState()
}
