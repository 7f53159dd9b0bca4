/*
 * Maps a completed team courses data source to its networkState LiveData, as a single shared
 * function object.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.learning.CompletedTeamCoursesDataSource

internal object CompletedTeamCoursesNetworkState :
    (CompletedTeamCoursesDataSource) -> LiveData<*> {
    override fun invoke(source: CompletedTeamCoursesDataSource) = source.networkState
}
