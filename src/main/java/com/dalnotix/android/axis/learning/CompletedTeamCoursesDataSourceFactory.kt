/*
 * Builds paging data sources of team courses for one fixed teamId, creating a new
 * CompletedTeamCoursesDataSource on each create() call and publishing it through
 * teamCoursesLiveDataSource so observers can reach the current instance.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData

import api.service.DalnotixApiClient


import androidx.paging.DataSource
import com.dalnotix.android.axis.learning.ui.TeamCourse

import java.util.concurrent.Executor

class CompletedTeamCoursesDataSourceFactory(
    private val apiService: DalnotixApiClient,
    private val retryExecutor: Executor,
    private val teamId: String?
) : DataSource.Factory<String, TeamCourse>() {
    val teamCoursesLiveDataSource = MutableLiveData<CompletedTeamCoursesDataSource>()

    override fun create(): DataSource<String, TeamCourse> {
        val teamCoursesDataSource = CompletedTeamCoursesDataSource(
            apiService = apiService,
            retryExecutor = retryExecutor,
            teamId = teamId
        )
        // postValue lets create() run off the main thread; observers only see the most recently
        // posted instance.
        teamCoursesLiveDataSource.postValue(teamCoursesDataSource)
        return teamCoursesDataSource
    }

}
