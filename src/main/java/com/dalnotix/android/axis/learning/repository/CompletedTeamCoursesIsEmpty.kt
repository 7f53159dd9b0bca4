package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.learning.CompletedTeamCoursesDataSource

/**
 * Provides the empty state of a completed team courses data source
 */
internal object CompletedTeamCoursesIsEmpty : (CompletedTeamCoursesDataSource) -> LiveData<*> {
    /**
     * Returns the source's empty-state LiveData itself, not a snapshot of its current value.
     */
    override fun invoke(source: CompletedTeamCoursesDataSource) = source.isEmpty
}
