/*
 * Parcelable user record whose property names are mapped to JSON keys through Gson annotations.
 */
package com.dalnotix.s9object

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

/**
 * The JSON key s9id fills userId, and firstName and lastName default to null when left out.
 */
@Parcelize
data class User(
    @SerializedName("lastName")
    val lastName: String? = null,
    @SerializedName("s9id")
    val userId: String,
    @SerializedName("firstName")
    val firstName: String? = null,
    @SerializedName("username")
    val username: String
): Parcelable
