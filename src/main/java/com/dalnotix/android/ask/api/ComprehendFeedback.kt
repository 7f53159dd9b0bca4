/*
 * Pairs a query with its optional classification, PII, sentiment and toxicity results.
 */
package com.dalnotix.android.ask.api

import androidx.annotation.Keep

@Keep
data class ComprehendFeedback(
    val classification: String?,
    val piiEntities: String?,
    val query: String,
    val sentiment: String?,
    val toxicityScore: Double?
)
