package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData
import api.service.DalnotixApiClient
import androidx.paging.DataSource
import com.dalnotix.android.axis.learning.ui.TeamCourse
import java.util.concurrent.Executor

/**
 * Factory ([DataSource.Factory]) that creates a new [ActiveTeamCoursesDataSource] on each call to
 * [create] and posts it to [teamCoursesLiveDataSource].
 *
 * @param apiService: The API client
 *
 * @param retryExecutor: The executor handed to the data source.
 *
 * @param teamId: The team id that corresponds to the active team.
 */
class ActiveTeamCoursesDataSourceFactory(
    private val apiService: DalnotixApiClient,
    private val retryExecutor: Executor,
    private val teamId: String?
) : DataSource.Factory<String, TeamCourse>() {

  val teamCoursesLiveDataSource = MutableLiveData<ActiveTeamCoursesDataSource>()

  /**
   * Each call builds a fresh data source for teamId and posts it to teamCoursesLiveDataSource
   * before returning it, so observers of that field get the newest source.
   */
  override fun create(): DataSource<String, TeamCourse> {
    val teamCoursesDataSource = ActiveTeamCoursesDataSource(apiService, retryExecutor, teamId)
    teamCoursesLiveDataSource.postValue(teamCoursesDataSource)
    return teamCoursesDataSource
  }
}
