/*
 * Holds user-profile screen state: the current site, a connectivity flag, the chosen language tag
 * and whether tracking consent is enabled for the organisation. The site starts from AxisManager's
 * cached axis. If that site has no consent form, it is replaced asynchronously by the first site
 * the server returns for the same slug. The language starts as the device locale tag and changes
 * only after getUserSelectedLanguage's fetch succeeds.
 */
package com.dalnotix.android.axis.learning.viewmodel

import app.language.LanguagePreferenceFetcher

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.dalnotix.android.axis.AxisManager
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.Response
import com.dalnotix.axis.Site
import com.dalnotix.s9object.LanguagePreferenceData

import api.ApiClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response as RetrofitResponse

import java.util.Locale

class UserProfileViewModel(
    private val axisManager: AxisManager,
    private var apiService: ApiClient,
    private val orgFeaturesLiveData: OrgFeaturesLiveData,
) : ViewModel() {
    val tag: String = UserProfileViewModel::class.simpleName.toString()
    /**
     * Null when the manager has no axis, so refreshSite then sends no request.
     */
    private val _site = MutableLiveData(axisManager.getAxis()?.site)
    val site: MutableLiveData<Site?> = _site
    /**
     * Read once at construction, for example "en-US", so later locale changes are not picked up.
     */
    private val defaultLanguage: String = Locale.getDefault().toLanguageTag()

    private val _internetConnection = MutableLiveData(true)
    val internetConnection: LiveData<Boolean> = _internetConnection

    val userSelectedLanguage: MutableLiveData<String> = MutableLiveData(defaultLanguage)

    /**
     * Recomputed on every org-features change; null features or a missing flag yield false.
     */
    val userConsentEnabled: LiveData<Boolean> = orgFeaturesLiveData.map { orgFeatures ->
        orgFeatures?.isFeatureEnabled("enableTrackingConsentMobile") == true
    }

    init {
        // The cached site may lack its consent form; reload it from the server then.
        if (site.value?.consentForm == null) {
            refreshSite()
        }
    }

    private fun refreshSite() {
        // Without a slug no request is made and the site keeps its cached value.
        _site.value?.slug?.let { slug ->
            apiService.apiService.getSitesWithConsentForm(slug).enqueue(
                object : Callback<Response<Array<Site>>> {
                    override fun onFailure(
                        call: Call<Response<Array<Site>>>,
                        t: Throwable,
                    ) {
                        // Failures are only logged; the site keeps its cached value.
                        LogUtils.logDebug(tag, "refresh site failed")
                    }

                    override fun onResponse(
                        call: Call<Response<Array<Site>>>,
                        response: RetrofitResponse<Response<Array<Site>>>,
                    ) {
                        if (response.isSuccessful) {
                            response.body()?.result?.let {
                                // Only the first site is used, and an empty array leaves the site
                                // unchanged. Assigning value directly relies on Retrofit
                                // delivering callbacks on the Android main thread.
                                if (it.isNotEmpty()) {
                                    _site.value = it[0]
                                }
                            }
                        } else {
                            LogUtils.logDebug(tag, "refresh site failed")
                        }
                    }
                },
            )
        }
    }

    fun setInternetConnection(isConnected: Boolean) {
        _internetConnection.value = isConnected
    }

    /**
     * A null userId makes no request, so the language stays at its current value.
     */
    fun getUserSelectedLanguage(userId: String?) {
        if (userId != null) {
            LanguagePreferenceFetcher.fetch(
                apiService.apiService,
                userId,
                object : ResultCallback<LanguagePreferenceData?> {
                    override fun onSuccess(data: LanguagePreferenceData?) {
                        // A null result or null value falls back to the device tag captured at
                        // construction.
                        userSelectedLanguage.value = data?.value ?: defaultLanguage
                    }
                },
            )
        }
    }
}
