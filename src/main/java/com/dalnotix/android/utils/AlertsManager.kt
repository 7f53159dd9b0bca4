package com.dalnotix.android.utils

import api.service.DalnotixApiClient
import com.dalnotix.api.ApiContext
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.StreamTokenPayload
import network.ApiCall
import network.ApiCallback
import network.ApiResponse
import stream.StreamClient
import java.net.MalformedURLException

/**
 * Loads and caches the Stream client for the signed-in user.
 */
class AlertsManager {

    var streamClient: StreamClient? = null

    /**
     * Without a site there is no user id, so the error is reported without any network call.
     */
    private fun fetchStreamClient(apiService: DalnotixApiClient, callback: ResultCallback) {
        val streamUserId = apiService.apiContextStore?.apiContext?.buildStreamUserId()
        streamUserId?.let {
            apiService.coursesApi.getStreamToken()
                .enqueue(StreamTokenCallback(callback, this, streamUserId))
        } ?: callback.onError("Cannot get stream user Id")
    }

    /**
     * A cached client is returned at once; otherwise it is fetched, and it is cached only once a
     * build succeeds.
     */
    fun loadStreamClient(apiService: DalnotixApiClient, callback: ResultCallback) {
        streamClient?.let {
            callback.onSuccess(it)
        } ?: fetchStreamClient(apiService, callback)
    }

    /**
     * For example, organizationId 42 and s9id "u7" give "42-u7". Returns null when the context has
     * no site.
     */
    fun ApiContext.buildStreamUserId(): String? {
        return site?.let {
            return@buildStreamUserId "${it.organizationId}-${account.s9id}"
        }
    }

    class StreamTokenCallback(
        private val callback: ResultCallback,
        private val alertsManager: AlertsManager,
        private val userId: String
    ) : ApiCallback<NodeResponse<StreamTokenPayload>> {
        override fun onFailure(call: ApiCall<NodeResponse<StreamTokenPayload>>, t: Throwable) {
            callback.onError(t.message ?: "Error fetching notification token")
        }

        override fun onResponse(
            call: ApiCall<NodeResponse<StreamTokenPayload>>,
            response: ApiResponse<NodeResponse<StreamTokenPayload>>
        ) {
            if (response.isSuccessful()) {
                // A 204 counts as successful but has no body, so it is reported as an error, not a
                // client.
                if (response.code() == 204) {
                    callback.onError(response.message() ?: "Notifications not enabled")
                } else {
                    val streamPayload = response.body()!!.result as StreamTokenPayload?
                    streamPayload?.let {
                        try {
                            // The client is stored before onSuccess, so later loads reuse it
                            // instead of fetching a new token.
                            alertsManager.streamClient =
                                StreamClient.builder(it.apiKey, it.userToken, userId).build()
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
}
