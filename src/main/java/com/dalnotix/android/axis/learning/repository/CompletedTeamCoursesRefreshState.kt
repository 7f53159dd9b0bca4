package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.learning.CompletedTeamCoursesDataSource

/**
 * Provides the refresh state (the initial load) of a completed team courses data source
 */
internal object CompletedTeamCoursesRefreshState : Function1<CompletedTeamCoursesDataSource, LiveData<*>> {
    /**
     * Returns the source's initialLoad LiveData, so observers see later changes without calling
     * this again.
     */
    override fun invoke(
        source: CompletedTeamCoursesDataSource
    ) = source.initialLoad
}
