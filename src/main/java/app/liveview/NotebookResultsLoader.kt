/*
 * Fetches every page of live view notes for one bundle history and publishes them through
 * LiveData. loadNotes posts LOADING first. It then follows the server's paging until moreResults
 * is no longer true, adding the filtered notes from each page to one list. Finally it posts that
 * list and then LOADED. On an IO or HTTP error, only an error state is posted.
 */
package app.liveview

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.live.LiveViewNotesResultItem
import api.service.LiveViewApi
import java.io.IOException
import retrofit2.HttpException

class NotebookResultsLoader(
    private val liveViewApi: LiveViewApi,
    private val url: String,
    private val bundleHistoryId: String,
) {
    val loadState = MutableLiveData<NetworkState?>()
    /**
     * This class only uses postValue on it and adds no sources.
     */
    val notes = MediatorLiveData<List<LiveViewNotesResultItem>?>()

    suspend fun loadNotes() {
        loadState.postValue(NetworkState.LOADING)
        val results = mutableListOf<LiveViewNotesResultItem>()
        try {
            // The first request passes no page start. Each later request passes the previous
            // response's pageNext.
            var response = liveViewApi.getLiveViewNotes(url, bundleHistoryId, null)
            // Walk all pages, keeping only active notes tied to an exhibit
            while (true) {
                // Notes that are inactive, have a null active flag or have no exhibitId are
                // dropped, and a null result adds nothing. For example, a page holding one active
                // note with an exhibit, one inactive note and one active note without an exhibit
                // adds one note.
                results.addAll(response.result?.filter { it.active == true && it.exhibitId != null }
                    ?: listOf())

                if (response.info?.paging?.moreResults == true) {
                    response = liveViewApi.getLiveViewNotes(url,
                        bundleHistoryId,
                        pageStart = response.info?.paging?.pageNext)
                } else {
                    break
                }
            }

            // This happens only after every page succeeds, so a failure partway through publishes
            // none of the pages already collected.
            notes.postValue(results)
            loadState.postValue(NetworkState.LOADED)
        } catch (e: IOException) {
            // Posted like the values above, as this runs off the main thread. On failure, notes keep
            // their previous value.
            loadState.postValue(NetworkState.error(e.message ?: "unknown error"))
        } catch (e: HttpException) {
            loadState.postValue(NetworkState.error(e.message ?: "unknown error"))
        }
    }
}
