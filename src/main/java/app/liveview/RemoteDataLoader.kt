/*
 * Fetches a live table of contents for one fixed URL and publishes the outcome through two
 * LiveData fields. networkState moves to LOADING, then to LOADED or an error, and result receives
 * the body on success. Callers observe both fields and call refresh to start or repeat the
 * request.
 */
package app.liveview

import androidx.lifecycle.MutableLiveData
import api.service.DalnotixApiClient
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.live.LiveToc
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RemoteDataLoader(
        private val apiService: DalnotixApiClient,
        private val url: String
) {
    val networkState = MutableLiveData<NetworkState>()
    val result = MutableLiveData<LiveToc>()

    private fun requestPage(page: String) {
        networkState.value = NetworkState.LOADING

        val searchCallback = apiService.profileApi.getLiveToc(page)
        searchCallback.enqueue(object : Callback<LiveToc> {
            override fun onFailure(call: Call<LiveToc>, t: Throwable) {
                networkState.value = NetworkState.error(t.message ?: "unknown err")
            }

            override fun onResponse(
                call: Call<LiveToc>,
                response: Response<LiveToc>
            ) {
                if (response.isSuccessful) {
                    // A successful response with a null body is still published as is, followed by
                    // LOADED.
                    result.setValue(response.body())
                    networkState.value = NetworkState.LOADED
                } else {
                    // An unsuccessful HTTP status leaves result holding its previous value.
                    networkState.value = NetworkState.error(response.message() ?: "unknown error")
                }
            }
        })
    }

    fun refresh() = requestPage(url)
}
