/*
 * Invalidates the active team courses data source that the factory currently holds, and does
 * nothing when the factory holds none.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.ActiveTeamCoursesDataSourceFactory

internal class InvalidateActiveTeamCourses(
    private val sourceFactory: ActiveTeamCoursesDataSourceFactory
) : () -> Unit {
    override fun invoke() {
        sourceFactory.teamCoursesLiveDataSource.value?.invalidate()
    }
}
