/*
 * Loads sorted featured notices for the paging library from the notice API, in pages of 100 keyed
 * by a cursor string from the server. Each page's next cursor becomes the key of the following
 * append.
 */
package com.dalnotix.android.axis.alerts.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.service.DalnotixApiClient
import com.dalnotix.api.FeaturedContent
import java.io.IOException
import retrofit2.HttpException

class SortedFeaturedContentDataSource(
    private val apiService: DalnotixApiClient,
    val data: SortedFeaturedContentQuery
) : PagingSource<String, FeaturedContent>() {

    override suspend fun load(params: LoadParams<String>): LoadResult<String, FeaturedContent> {
        return try {
            val response = apiService.noticeApi.getNotices(
                sortBy = data.sortBy,
                count = 100,
                start = (params as? LoadParams.Append)?.key
            )
            // There is no backward paging, and a null next cursor ends the list.
            LoadResult.Page(
                data = response.result as List<FeaturedContent>,
                prevKey = null,
                nextKey = response.paging?.next
            )
        } catch (e: IOException) {
            LoadResult.Error(e)
        } catch (e: HttpException) {
            LoadResult.Error(e)
        }
    }

    /**
     * Returning null makes every refresh restart from the first page.
     */
    override fun getRefreshKey(state: PagingState<String, FeaturedContent>): String? {
        return null
    }
}
