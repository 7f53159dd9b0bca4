package com.dalnotix.axis

/** The device registered by POST v1/devices. */
data class PushTokenResponse(val token: String?)
