package com.dalnotix.android.countDownTimer

import android.content.Context

/**
 * The inactivity timer's stored state: whether it runs, and since when (set when the app goes to
 * the background).
 */
class TimerSharedPreference(context: Context) {
    private val preferences = context.getSharedPreferences("com.dalnotix.android.INACTIVITY_TIMER", Context.MODE_PRIVATE)

    fun setActive(active: Boolean) {
        preferences.edit().putBoolean(ACTIVE_KEY, active).putLong(SINCE_KEY, System.currentTimeMillis()).apply()
    }

    fun isActive(): Boolean = preferences.getBoolean(ACTIVE_KEY, false)

    fun activeSinceMillis(): Long = preferences.getLong(SINCE_KEY, 0L)

    fun clear() {
        preferences.edit().clear().apply()
    }

    private companion object {
        const val ACTIVE_KEY = "active"
        const val SINCE_KEY = "activeSinceMillis"
    }
}
