package com.dalnotix.android.library

/** A bundle history id. */
typealias BundleId = String
