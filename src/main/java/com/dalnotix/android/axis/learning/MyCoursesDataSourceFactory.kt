package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.dalnotix.android.api.ApiService
import com.dalnotix.api.CourseAssignment
import java.util.concurrent.Executor

/**
 * A data source factory for [MyCoursesDataSource] and post those data sources to
 * [myCoursesLiveDataSource], which observers use to reach the current data source.
 */
class MyCoursesDataSourceFactory(private val apiService: ApiService,
                                 private val retryExecutor: Executor,
                                 private val state: String,
                                 private val remoteSignOffEnabled: Boolean) : DataSource.Factory<String, CourseAssignment>() {
    /**
     * Replaced on every create(), so it points at the source built last; each source loads only
     * the given state.
     */
    val myCoursesLiveDataSource = MutableLiveData<MyCoursesDataSource>()

    /**
     * Creates a [MyCoursesDataSource] and post that data source into the MutableLiveData for MyCoursesDataSource
     *
     * @return A [MyCoursesDataSource] datasource
     */
    override fun create(): DataSource<String, CourseAssignment> {
        val pagingDataSource = MyCoursesDataSource(apiService, retryExecutor, state, remoteSignOffEnabled)
        // postValue delivers later on the main thread, so observers may see the source after
        // paging has started loading from it.
        myCoursesLiveDataSource.postValue(pagingDataSource)
        return pagingDataSource
    }
}
