/*
 * Holds the log tag that ManagerActionViewModel passes to LogUtils.logDebug.
 */
@file:JvmName("ManagerActionViewModelKt")

package com.dalnotix.android.axis.learning

const val TAG = "ManagerActionViewModel"
