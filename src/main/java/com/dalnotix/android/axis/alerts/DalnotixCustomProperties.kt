package com.dalnotix.android.axis.alerts

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.parcelize.Parcelize

/**
 * Unknown JSON keys are ignored and every field defaults to null, so a payload missing any key
 * still deserializes.
 */
@Parcelize
@JsonIgnoreProperties(ignoreUnknown = true)
data class DalnotixCustomProperties(
    @JsonProperty("extra")
    val extra: Extra? = null,
    @JsonProperty("aggregationCount")
    val aggregationCount: Int? = null,
    @JsonProperty("otherActors")
    val otherActors: Int? = null,
    @JsonProperty("tags")
    val tags: List<String>? = null
) : Parcelable
