/*
 * Looks up an organization site by slug through the core API and exposes the outcome as two
 * LiveData streams: a network state and the site itself. The request starts from the constructor,
 * so observers attached afterwards see LOADING. After that they see either LOADED followed by the
 * first matching site, or an error state carrying a string resource to display.
 */
package com.dalnotix.android.axis.login.repository

import androidx.lifecycle.MutableLiveData
import api.service.CoreApi
import com.dalnotix.android.api.HttpException
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.SiteResponseState
import com.dalnotix.axis.Site
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SiteDataSource(private val coreApi: CoreApi, slug: String) {

    val site: MutableLiveData<Site> = MutableLiveData()
    val networkState: MutableLiveData<SiteResponseState> = MutableLiveData()

    init {
        fetchSiteWithSlug(slug)
    }

    private fun fetchSiteWithSlug(slug: String) {
        networkState.setValue(SiteResponseState.LOADING)
        val sitesCall = coreApi.getSitesWithConsentForm(slug)
        sitesCall.enqueue(object : Callback<com.dalnotix.api.Response<Array<Site>>> {
            override fun onResponse(
                call: Call<com.dalnotix.api.Response<Array<Site>>>,
                response: Response<com.dalnotix.api.Response<Array<Site>>>
            ) {
                if (response.isSuccessful) {
                    response.body()?.run {
                        (this.result?.toList() ?: emptyList()).let {
                            if (it.isNotEmpty()) {
                                // LOADED is emitted before the site, so a network-state observer
                                // runs before the site value arrives.
                                this@SiteDataSource.networkState.setValue(SiteResponseState.LOADED)
                                this@SiteDataSource.site.setValue(it[0])
                            } else {
                                val message = R.string.axis_organization_error
                                this@SiteDataSource.networkState.setValue(SiteResponseState.error(message))
                            }
                        }
                    }
                } else {
                    val message = R.string.axis_organization_error
                    this@SiteDataSource.networkState.setValue(SiteResponseState.error(message))
                }
            }

            override fun onFailure(call: Call<com.dalnotix.api.Response<Array<Site>>>, t: Throwable) {
                // An HttpException maps to the organization error. Any other failure, such as a
                // dropped connection, shows the no-internet message.
                val message = if (t is HttpException)  R.string.axis_organization_error else R.string.no_internet_connection
                this@SiteDataSource.networkState.setValue(SiteResponseState.error(message))
            }
        })
    }
}
