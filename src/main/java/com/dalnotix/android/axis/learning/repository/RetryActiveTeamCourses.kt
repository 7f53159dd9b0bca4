/*
 * Asks the active team courses data source held by the factory to retry its failed loads, and does
 * nothing when none exists.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.ActiveTeamCoursesDataSourceFactory

internal class RetryActiveTeamCourses(
    private val sourceFactory: ActiveTeamCoursesDataSourceFactory
) : () -> Unit {
    override fun invoke() {
        sourceFactory.teamCoursesLiveDataSource.value?.retryAllFailed()
    }
}
