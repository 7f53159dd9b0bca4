/*
 * Loads glossary terms from the search index API page by page, sorts them and posts the list to
 * searchResults, while loadingState tracks loading, success or error. findMatchingItem and
 * filterGlossary both read the current searchResults value, so they emit null until
 * loadSearchResults has posted a list and LiveData has applied it.
 */
package app.liveview

import android.text.Html
import androidx.lifecycle.MutableLiveData
import api.service.LiveViewApi
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.viewmodel.GlossaryItem
import com.dalnotix.android.axis.learning.viewmodel.toGlossaryWithHeadings
import com.dalnotix.android.content.SearchIndex
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException
import java.io.IOException
import java.util.Locale

class GlossaryViewModel(
    private val liveViewApi: LiveViewApi,
    private val url: String,
    private val bookName: String,
) {
    private val loadingState= MutableLiveData<NetworkState>()
    val searchResults = MutableLiveData<List<SearchIndex.GlossaryTerm>>()

    /**
     * Entries whose term is null sort after all the others.
     */
    private fun compareLowercased(locale: Locale, a: SearchIndex.GlossaryTerm?, b: SearchIndex.GlossaryTerm?): Int {
        return if (a?.term != null && b?.term != null) {
            (a.term!!.lowercase(locale)).compareTo((b.term!!).lowercase(locale), ignoreCase = true)
        } else {
            // Compares the two "term is null" flags: false sorts before true, so one null term
            // gives a positive or negative result and two null terms give 0.
            compareValues(a?.term == null, b?.term == null)
        }
    }

    fun findMatchingItem(query: String?): Flow<SearchIndex.GlossaryTerm?> {
        return flow {
            emit(searchResults.value?.firstOrNull { item ->
                val rawTerm = item.term ?: ""
                // HTML markup in a term is stripped before matching, so "<i>Atom</i>" matches the
                // query "atom"; a null query never matches, so the flow emits null.
                val cleanTerm = Html.fromHtml(rawTerm, Html.FROM_HTML_MODE_LEGACY).toString()
                cleanTerm.lowercase(Locale.ROOT) == query?.lowercase(Locale.ROOT)
            })
        }
    }

    fun filterGlossary(query: String?): Flow<List<GlossaryItem>?> {
        return flow {
            // A null or empty query returns every term grouped under headings; otherwise any term
            // containing the query matches, so "ion" keeps "Ionic bond". An entry with a null term
            // yields null, which is not -1, so it is kept.
            if (query.isNullOrEmpty()) {
                searchResults.value?.toGlossaryWithHeadings()
            } else {
                searchResults.value?.filter { a ->
                    a.term?.lowercase(Locale.ROOT)?.indexOf(query.lowercase(Locale.ROOT)) != -1
                }?.toGlossaryWithHeadings()
            }.let {emit (it)}
        }
    }

    suspend fun loadSearchResults(locale: Locale) {
        try {
            loadingState.postValue(NetworkState.LOADING)

            val aggregatedResults = ArrayList<SearchIndex.GlossaryTerm>()
            // Paging starts at offset 0.
            val start: String? = "0"
            var currentStart = start?.toInt()
            var response = liveViewApi.getLiveViewSearchIndex(url, bookName, currentStart)

            // aggregate the results and use metadata to page through all of the results
            while (true) {
                response.result?.let { aggregatedResults.addAll(it) }
                // A missing paging block or a null moreResults counts as no more pages and ends
                // the loop.
                val hasMoreResults = response.info?.paging?.moreResults == true
                if (!hasMoreResults) break

                // update the next start
                // start/next is number inside a string
                currentStart = response.info?.paging?.pageNext?.toInt()
                // get the next page
                response = liveViewApi.getLiveViewSearchIndex(url, bookName, currentStart)
            }

            searchResults.postValue(aggregatedResults.toList().sortedWith { a, b ->
                compareLowercased(
                    locale,
                    a,
                    b
                )
            })
            loadingState.postValue(NetworkState.LOADED)
        } catch (e: IOException) {
            loadingState.postValue(NetworkState.error(e.message ?: "unknown error"))
        } catch (e: HttpException) {
            loadingState.postValue(NetworkState.error(e.message ?: "unknown error"))
        }
    }
}
