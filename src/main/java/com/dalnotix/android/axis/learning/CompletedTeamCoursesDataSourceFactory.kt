package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData

import api.service.ApiClient

import com.dalnotix.api.CourseAssignment

import f6.q_2

import java.util.concurrent.Executor

class CompletedTeamCoursesDataSourceFactory(
    private val apiService: ApiClient,
    private val retryExecutor: Executor,
    private val teamId: String?
) : q_2.c_2<Int, CourseAssignment>() {
    val teamCoursesLiveDataSource = MutableLiveData<CompletedTeamCoursesDataSource>()

    /**
     * Every call builds a fresh data source and publishes it, so observers always get the newest
     * instance. postValue may run from any thread and delivers later on the main thread.
     */
    override fun create(): q_2<Int, CourseAssignment> {
        val teamCoursesDataSource = CompletedTeamCoursesDataSource(
            apiService = apiService,
            retryExecutor = retryExecutor,
            teamId = teamId
        )
        teamCoursesLiveDataSource.postValue(teamCoursesDataSource)
        return teamCoursesDataSource
    }

}
