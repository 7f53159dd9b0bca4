/*
 * Gson maps one user key record from JSON into this class; each field is a non-null String with an
 * explicit SerializedName, even where key and name match.
 */
package com.dalnotix.android.forms.api

import com.google.gson.annotations.SerializedName

data class UserKey(
    @SerializedName("username")
    val username: String,
    @SerializedName("key")
    val key: String,
    @SerializedName("access")
    val access: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("expires_at")
    val expiresAt: String,
    @SerializedName("created_at")
    val createdAt: String
)
