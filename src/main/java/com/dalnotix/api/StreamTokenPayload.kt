/*
 * Groups the API key, app id and user token for a stream connection.
 */
package com.dalnotix.api

data class StreamTokenPayload(
        val apiKey: String,
        val appId: String,
        val userToken: String
)
