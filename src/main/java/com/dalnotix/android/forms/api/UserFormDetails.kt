/*
 * Gson maps one form's details from JSON into this class, renaming the three snake_case keys
 * shown.
 */
package com.dalnotix.android.forms.api

import com.google.gson.annotations.SerializedName

/**
 * The new, favorite and archived flags arrive as strings, not booleans, and lastSubmission is
 * nullable; assetType carries no SerializedName.
 */
data class UserFormDetails(
    val id: String,
    val username: String,
    val title: String,
    val status: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("last_submission")
    val lastSubmission: String?,
    val new: String,
    val count: Int,
    val type: String,
    val favorite: String,
    val archived: String,
    val url: String,
    val assetType: String
)
