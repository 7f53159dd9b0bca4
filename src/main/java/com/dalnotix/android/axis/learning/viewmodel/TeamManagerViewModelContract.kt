/*
 * Exposes a team's active and completed courses as LiveData with unspecified element types.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData

interface TeamManagerViewModelContract {
    val activeTeamCourses: LiveData<*>
    val completedTeamCourses: LiveData<*>
}
