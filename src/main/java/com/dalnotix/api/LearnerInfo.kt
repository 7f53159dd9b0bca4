package com.dalnotix.api

import com.google.gson.annotations.SerializedName

/**
 * Contains basic information about a learner.
 */
data class LearnerInfo(
    @SerializedName("id")
    val id: String,

    @SerializedName("firstName")
    val firstName: String,

    @SerializedName("lastName")
    val lastName: String
)
