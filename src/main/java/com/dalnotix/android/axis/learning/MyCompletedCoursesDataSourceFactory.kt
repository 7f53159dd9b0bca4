package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.dalnotix.android.api.ApiService
import com.dalnotix.api.CourseAssignment
import java.util.concurrent.Executor

/**
 * A data source factory for [MyCompletedCoursesDataSource] and post those data sources to
 * [MyCompletedCoursesDataSourceFactory.myCompletedCoursesLiveDataSource], which observers use to reach the
 * current data source.
 */
class MyCompletedCoursesDataSourceFactory(private val apiService: ApiService,
                                          private val retryExecutor: Executor) : DataSource.Factory<String, CourseAssignment>() {

    /**
     * Replaced on every create(), so observers can reach the source the current paged list is
     * built from.
     */
    val myCompletedCoursesLiveDataSource = MutableLiveData<MyCompletedCoursesDataSource>()

    /**
     * Creates a [MyCompletedCoursesDataSource] and post that data source into the MutableLiveData
     * for MyCompletedCoursesDataSource
     *
     * @return A [MyCompletedCoursesDataSource] datasource
     */
    override fun create(): DataSource<String, CourseAssignment> {
        val myCompletedCoursesDataSource = MyCompletedCoursesDataSource(apiService, retryExecutor)
        // postValue delivers later on the main thread, so observers may see the new source only
        // after create() has returned.
        myCompletedCoursesLiveDataSource.postValue(myCompletedCoursesDataSource)
        return myCompletedCoursesDataSource
    }
}
