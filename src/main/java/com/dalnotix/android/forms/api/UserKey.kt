package com.dalnotix.android.forms.api

import zc.c_2

/**
 * Every field, including expiresAt, is a non-null String.
 */
data class UserKey(
    @c_2("username")
    val username: String,
    @c_2("key")
    val key: String,
    @c_2("access")
    val access: String,
    @c_2("type")
    val type: String,
    @c_2("desc")
    val desc: String,
    @c_2("expires_at")
    val expiresAt: String,
    @c_2("created_at")
    val createdAt: String
)
