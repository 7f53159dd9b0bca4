package com.dalnotix.s9object

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as c_2

/**
 * Parcelize generates the Parcel code from these constructor properties; only userId and username
 * are required.
 */
@Parcelize
data class User(
    @c_2("lastName")
    val lastName: String? = null,
    @c_2("s9id")
    val userId: String,
    @c_2("firstName")
    val firstName: String? = null,
    @c_2("username")
    val username: String
): Parcelable
