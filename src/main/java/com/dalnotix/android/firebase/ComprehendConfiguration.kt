/*
 * Holds switches for PII, sentiment and toxicity checks plus a toxicity score, with each field
 * mapped to its JSON key by Gson. @Keep stops shrinking tools from removing the class.
 */
package com.dalnotix.android.firebase

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ComprehendConfiguration (
    @field:SerializedName("isPIIEnabled") val isPIIEnabled : Boolean = false,
    @field:SerializedName("isSentimentEnabled") val isSentimentEnabled : Boolean = false,
    @field:SerializedName("isToxicityEnabled") val isToxicityEnabled : Boolean = false,
    @field:SerializedName("toxicityScore") val toxicityScore : Double = 0.0
)
