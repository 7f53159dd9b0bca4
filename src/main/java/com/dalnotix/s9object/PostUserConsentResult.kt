/*
 * Immutable value holding an access token, user id, tracking consent flag and consent form id.
 */
package com.dalnotix.s9object

data class PostUserConsentResult(
    val accessToken: String,
    val userId: String,
    val trackingConsent: Boolean,
    val consentFormId: String
)
