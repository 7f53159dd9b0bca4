/*
 * Consent record tying a user to an organization, form and site, with optional timestamps and
 * token.
 */
package com.dalnotix.s9object

/**
 * trackingConsent has no default, so every caller must pass it, even as null.
 */
data class UserConsent(
    val s9id: String? = null,
    val userId: String,
    val organizationId: String,
    val formId: String,
    val siteId: String,
    val trackingConsent: Boolean?,
    val createdAt: Long? = null,
    val updatedAt: Long? = null,
    val accessToken: String? = null
)
