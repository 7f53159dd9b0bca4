package com.dalnotix.axis

/** Body of POST v1/devices: the push token and the app's stable id. */
data class CreateDeviceRequest(val token: String?, val bundleId: String?)
