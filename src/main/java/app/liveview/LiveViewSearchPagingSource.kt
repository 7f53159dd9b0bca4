/*
 * Supplies live view search results to Paging, ten items per request, for a fixed url, query and
 * short name. Each load turns the server's paging info into the next key, so pages chain forward
 * until the server reports no more results. No previous key is ever set, so paging only runs
 * forward.
 */
package app.liveview

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import api.service.LiveViewApi
import com.dalnotix.live.LiveviewSearchResultItem
import java.io.IOException
import retrofit2.HttpException

class LiveViewSearchPagingSource(
    private val liveViewApi: LiveViewApi,
    private val queryString: String,
    private val url: String,
    private val shortName: String,
): PagingSource<Int, LiveviewSearchResultItem>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, LiveviewSearchResultItem> {
        // Appends continue from the previous page's key; every other load starts at page 0
        val key = when (params) {
            is LoadParams.Append -> params.key
            else -> 0
        }

        return try {
            // pageStart is the key. The first page asks from 0, and each later page uses the
            // pageNext value from the previous response.
            val response = liveViewApi.searchLiveView(url, queryString, shortName, pageStart = key, count = 10)
            LoadResult.Page(
                data = response.result?.searchResult ?: listOf(),
                prevKey = null,
                nextKey = if (response.info?.paging?.moreResults == true) {
                    // pageNext is converted to Int. When moreResults is false or missing, the null
                    // key tells Paging that the list is finished.
                    response.info?.paging?.pageNext?.toInt()
                } else {
                    null
                }
            )
        } catch (e: IOException) {
            // Only IO and HTTP failures become an error result. Any other exception leaves load
            // uncaught.
            LoadResult.Error(e)
        } catch (e: HttpException) {
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, LiveviewSearchResultItem>): Int? {
        // A null key makes a refresh start again from page 0, because load falls back to 0 for any
        // non-append request.
        return null
    }
}
