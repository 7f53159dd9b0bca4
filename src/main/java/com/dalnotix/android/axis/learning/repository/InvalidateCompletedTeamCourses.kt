/*
 * Invalidates the completed team courses data source that the factory currently holds, and does
 * nothing when the factory holds none.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.CompletedTeamCoursesDataSourceFactory

internal class InvalidateCompletedTeamCourses(
    private val sourceFactory: CompletedTeamCoursesDataSourceFactory
) : () -> Unit {
    override fun invoke() {
        sourceFactory.teamCoursesLiveDataSource.value?.invalidate()
    }
}
