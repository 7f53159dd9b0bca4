package com.dalnotix.api

import com.google.gson.annotations.SerializedName

/**
 * A model class that's part of the response that can be deserialized by GSON.
 */
data class Membership(

    @SerializedName("memberships")
    val membership: ArrayList<TeamUser>
)
