/*
 * Pages search results for a query through LiveViewApi, starting at key 0 and asking for ten items
 * per call. The server's paging info decides the next key. HTTP and I/O failures become error
 * results instead of thrown exceptions.
 */
package app.liveview

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import api.service.LiveViewApi
import com.dalnotix.api.Response
import retrofit2.HttpException
import java.io.IOException

class ResultsPagingSource(
        private val liveViewApi: LiveViewApi,
        private val queryString: String,
        private val url: String,
        private val shortName: String
) : PagingSource<Int, String>() {
    override fun getRefreshKey(state: PagingState<Int, String>): Int? {
        // Returning null makes a refresh reload from key 0 instead of near the last viewed page.
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, String> {
        return try {
            val response = liveViewApi.searchLiveViewTerms(
                    url,
                    shortName,
                    queryString,
                    params.key ?: 0,
                    PAGE_SIZE
            )

            val result = response.result ?: listOf()

            val paging = response.info?.paging
            // The next key is set only when more results are flagged. For example, a pageNext of 2
            // gives key 2, while a false or missing flag ends paging.
            val nextKey = if (paging?.moreResults == true) {
                paging.pageNext?.toInt()
            } else {
                null
            }

            // A null previous key means the list only pages forward.
            LoadResult.Page(result, null, nextKey)
        } catch (exception: HttpException) {
            LoadResult.Error(exception)
        } catch (exception: IOException) {
            LoadResult.Error(exception)
        }
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
