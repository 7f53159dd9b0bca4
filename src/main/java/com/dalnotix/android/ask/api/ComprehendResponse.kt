/*
 * Carries the same four optional analysis results, without the query text.
 */
package com.dalnotix.android.ask.api

import androidx.annotation.Keep

@Keep
data class ComprehendResponse(
    val classification: String?,
    val toxicityScore: Double?,
    val sentiment: String?,
    val piiEntities: String?
)
