package app.coaching

import android.content.Context

/** Counts of the coaching steps and notices that wait for the manager's approval, kept in shared preferences. */
class StepsPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("com.dalnotix.android.axis.PENDING_STEPS", Context.MODE_PRIVATE)

    fun updatePendingStepsCount(count: Int) = preferences.edit().putInt(PENDING_STEPS, count).apply()

    fun updatePendingNoticeCount(count: Int) = preferences.edit().putInt(PENDING_NOTICES, count).apply()

    /** 1 while a single step waits (its notification names the learner), else the number of waiting steps. */
    fun getNotificationMode(): Int = preferences.getInt(PENDING_STEPS, 0)

    fun clearPending() = preferences.edit().remove(PENDING_STEPS).remove(PENDING_NOTICES).apply()

    fun clear() = preferences.edit().clear().apply()

    private companion object {
        const val PENDING_STEPS = "pendingStepsCount"
        const val PENDING_NOTICES = "pendingNoticeCount"
    }
}
