/*
 * Provides a cached Stream CloudClient for the signed-in user. loadStreamClient hands back the
 * cached client when there is one; otherwise fetchStreamClient builds a user id from the API
 * context, requests a Stream token and passes StreamTokenCallback the id and an optional host URL.
 * That callback builds the client, stores it in streamClient and only then reports success. Every
 * outcome reaches the caller through one ResultCallback call, either onSuccess or onError.
 */
package com.dalnotix.android.utils

import api.service.DalnotixApiClient
import com.dalnotix.api.ApiContext
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.StreamTokenPayload
import network.ApiCall
import network.ApiCallback
import network.ApiResponse
import android.content.Context
import com.dalnotix.android.axis.R
import io.getstream.cloud.CloudClient
import java.net.URL
import java.net.MalformedURLException

/**
 * Loads and caches the Stream client for the signed-in user.
 */
class AlertsManager {

    /**
     * Written only by StreamTokenCallback after a successful build. While it is null, each
     * loadStreamClient call starts its own token request, so two calls made before the first
     * response both go to the network.
     */
    var streamClient: CloudClient? = null

    private fun fetchStreamClient(apiService: DalnotixApiClient, callback: ResultCallback<CloudClient?>) {
        // A context without a site gives a null id, so the error is reported at once and no
        // request is made.
        val streamUserId = apiService.apiContextStore?.apiContext?.buildStreamUserId()
        streamUserId?.let {
            apiService.coursesApi.getStreamToken()
                .enqueue(StreamTokenCallback(callback, this, streamUserId, streamUrl(apiService)))
        } ?: callback.onError("Cannot get stream user Id")
    }

    fun loadStreamClient(apiService: DalnotixApiClient, callback: ResultCallback<CloudClient?>) {
        streamClient?.let {
            callback.onSuccess(it)
        } ?: fetchStreamClient(apiService, callback)
    }

    /**
     * The Stream host setting: the "stream_base_url" value of the "dalnotix_api" preferences, else
     * R.string.stream_base_url, else the backend's base URL setting; null (Stream's own host)
     * when all are empty.
     */
    private fun streamUrl(apiService: DalnotixApiClient): URL? {
        // Host lookup only works when the context store is itself an Android Context; null leaves
        // the builder on its default host.
        val context = apiService.apiContextStore as? Context ?: return null
        val prefs = context.getSharedPreferences(DalnotixApiClient.PREFERENCES, Context.MODE_PRIVATE)
        // Blank entries are skipped and the first non-empty source wins, e.g. no saved preference
        // but a set stream_base_url resource means the resource is used.
        val url = prefs.getString(STREAM_BASE_URL_KEY, null)?.takeIf { it.isNotEmpty() }
            ?: context.getString(R.string.stream_base_url).takeIf { it.isNotEmpty() }
            ?: prefs.getString(DalnotixApiClient.BASE_URL_KEY, null)?.takeIf { it.isNotEmpty() }
            ?: context.getString(R.string.api_base_url).takeIf { it.isNotEmpty() }
        // A malformed value throws MalformedURLException from here, inside fetchStreamClient,
        // before the token request is queued.
        return url?.let { URL(it) }
    }

    fun ApiContext.buildStreamUserId(): String? {
        return site?.let {
            // Joins the organization id and s9id with a hyphen, e.g. organizationId 42 and s9id
            // "ab7" give "42-ab7".
            return@buildStreamUserId "${it.organizationId}-${account.s9id}"
        }
    }

    class StreamTokenCallback(
        private val callback: ResultCallback<CloudClient?>,
        private val alertsManager: AlertsManager,
        private val userId: String,
        private val streamUrl: URL? = null,
    ) : ApiCallback<NodeResponse<StreamTokenPayload>> {
        override fun onFailure(call: ApiCall<NodeResponse<StreamTokenPayload>>, t: Throwable) {
            callback.onError(t.message ?: "Error fetching notification token")
        }

        override fun onResponse(
            call: ApiCall<NodeResponse<StreamTokenPayload>>,
            response: ApiResponse<NodeResponse<StreamTokenPayload>>
        ) {
            if (response.isSuccessful()) {
                // A 204 is an HTTP success with no token, so it is reported as notifications being
                // off.
                if (response.code() == 204) {
                    callback.onError(response.message() ?: "Notifications not enabled")
                } else {
                    // A null result falls through to the error branch below.
                    val streamPayload = response.body()!!.result as StreamTokenPayload?
                    streamPayload?.let {
                        try {
                            alertsManager.streamClient = CloudClient.builder(it.apiKey, it.userToken, userId)
                                .apply { streamUrl?.let { url -> scheme(url.protocol).host(url.host).port(if (url.port > 0) url.port else url.defaultPort) } }
                                .build()
                            // The client is cached before success is reported, so later
                            // loadStreamClient calls reuse it without a new token.
                            callback.onSuccess(alertsManager.streamClient)
                        } catch (e: MalformedURLException) {
                            callback.onError("Client initialization exception")
                        }
                    } ?: callback.onError(response.message() ?: "unknown err")
                }
            } else {
                callback.onError(response.message() ?: "unknown err")
            }
        }
    }

    companion object {
        const val STREAM_BASE_URL_KEY = "stream_base_url"
    }
}
