/*
 * Holds the preference and remote-config keys, the default minimum-version list and the local
 * version split into major, quarterly and digit-sum parts.
 */
@file:JvmName("AxisAppUpdateManagerKt")

package com.dalnotix.android.axis

const val MINIMUM_REQUIRED_VERSION = "minimumRequiredVersion"
const val NUM_DAYS_BETWEEN_FLEXIBLE_CHECKS = 1L

val MINIMUM_REQUIRED_VERSION_DEFAULT: List<Map<String, String>> =
    listOf(mapOf(MINIMUM_REQUIRED_VERSION to "10.4.1"))

val LOCAL_MAJOR_VERSION = "10.4.1"
    .split(".")[0].toInt()
val LOCAL_QUARTERLY_VERSION = "10.4.1"
    .split(".")[1].toInt()
/**
 * Dots removed before parsing: "10.4.1" becomes 1041.
 */
val LOCAL_VERSION = "10.4.1"
    .split(".").joinToString("").toInt()

const val DEFAULT_NUM_STALE_DAYS_TO_IMMEDIATE_PROMPT = 15

const val INITIAL_NUM_OF_DAYS_STALE = "initialNumOfDaysStale"
const val INITIAL_AVAILABLE_VERSION_CODE = "initialAvailableVersionCode"
const val PREVIOUS_CHECK_NUM_OF_DAYS_STALE = "previousCheckNumOfDaysStale"
const val FIREBASE_REMOTE_AUTO_UPDATE_KEY = "autoUpdate_key"
const val NUM_STALE_DAYS_TO_IMMEDIATE_PROMPT = "numOfDaysStaleToImmediatePrompt"
