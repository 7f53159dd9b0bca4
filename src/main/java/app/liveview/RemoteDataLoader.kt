package app.liveview

import androidx.lifecycle.MutableLiveData
import api.service.DalnotixApiClient
import com.dalnotix.android.axis.NetworkState
import xm.b_2
import xm.d_2
import xm.s_2

class RemoteDataLoader(
        private val apiService: DalnotixApiClient,
        private val url: String
) {
    val networkState = MutableLiveData<NetworkState>()
    val result = MutableLiveData<Any>()

    private fun requestPage(page: String) {
        // This uses setValue, so requestPage must run on the main thread.
        networkState.value = NetworkState.LOADING

        @Suppress("UNCHECKED_CAST")
        val searchCallback = apiService.profileApi.fetchByUrl(page) as b_2<Any>
        searchCallback.K(object : d_2<Any> {
            override fun onFailure(call: b_2<Any>, t: Throwable) {
                // A null message falls back to fixed text, so the error state always carries a
                // string.
                networkState.value = NetworkState.error(t.message ?: "unknown err")
            }

            override fun onResponse(
                call: b_2<Any>,
                response: s_2<Any>
            ) {
                if (response.e()) {
                    // The result is set before LOADED, so observers of LOADED already see the new
                    // data.
                    result.setValue(response.a())
                    networkState.value = NetworkState.LOADED
                } else {
                    networkState.value = NetworkState.error(response.f() ?: "unknown error")
                }
            }
        })
    }

    /**
     * This always re-requests the constructor url.
     */
    fun refresh() = requestPage(url)
}
