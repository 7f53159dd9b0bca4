package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.CompletedTeamCoursesDataSourceFactory

/**
 * Retries fetching data from the Completed Team Courses Data source by invoking the retryAllFailed function
 * on the factory's current data source, if there is one
 */
internal class CompletedTeamCoursesRetry(
    private val sourceFactory: CompletedTeamCoursesDataSourceFactory
) : () -> Unit {
    /**
     * Does nothing when the factory has no current data source, since its value is then null.
     */
    override fun invoke() {
        sourceFactory.teamCoursesLiveDataSource.value?.retryAllFailed()
    }
}
