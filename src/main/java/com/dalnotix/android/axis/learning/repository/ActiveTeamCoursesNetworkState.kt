/*
 * Maps an active team courses data source to its networkState LiveData, as a single shared
 * function object.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.learning.ActiveTeamCoursesDataSource

internal object ActiveTeamCoursesNetworkState :
    (ActiveTeamCoursesDataSource) -> LiveData<*> {
    override fun invoke(source: ActiveTeamCoursesDataSource) = source.networkState
}
