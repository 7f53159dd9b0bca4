package com.dalnotix.android.firebase

import androidx.annotation.Keep

import zc.c_2

@Keep
data class ComprehendConfiguration (
    @field:c_2("isPIIEnabled") val isPIIEnabled : Boolean = false,
    @field:c_2("isSentimentEnabled") val isSentimentEnabled : Boolean = false,
    @field:c_2("isToxicityEnabled") val isToxicityEnabled : Boolean = false,
    @field:c_2("toxicityScore") val toxicityScore : Double = 0.0
)
