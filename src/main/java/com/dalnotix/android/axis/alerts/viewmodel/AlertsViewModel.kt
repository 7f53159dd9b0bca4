package com.dalnotix.android.axis.alerts.viewmodel

/** Count value used when the actual count is not known. */
const val UNKNOWN_COUNT = 0
