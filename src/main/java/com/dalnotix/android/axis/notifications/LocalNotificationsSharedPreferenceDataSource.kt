package com.dalnotix.android.axis.notifications

import android.content.Context
import android.content.SharedPreferences
import com.dalnotix.android.axis.alerts.Update
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores, in its own preferences file, the count of local notifications not yet opened and the
 * unread updates seen by the last check.
 */
open class LocalNotificationsCountDataSource(context: Context, name: String) {
    protected val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    val localNotificationsCount: Int
        get() = preferences.getInt(COUNT_KEY, 0)

    /** Adds [count] to the stored count. */
    fun updateLocalNotificationsCount(count: Int) {
        preferences.edit().putInt(COUNT_KEY, localNotificationsCount + count).apply()
    }

    fun clearNotificationsCount() {
        preferences.edit().putInt(COUNT_KEY, 0).apply()
    }

    /** Null until a first list has been stored. */
    val unreadLocalNotifications: List<Update>?
        get() = preferences.getString(UNREAD_KEY, null)?.let {
            Gson().fromJson<List<Update>>(it, object : TypeToken<List<Update>>() {}.type)
        }

    fun updateUnreadNotificationsData(updates: List<Update>) {
        preferences.edit().putString(UNREAD_KEY, Gson().toJson(updates)).apply()
    }

    fun removeUnreadNotificationsData() {
        preferences.edit().remove(UNREAD_KEY).remove(COUNT_KEY).apply()
    }

    private companion object {
        const val COUNT_KEY = "local_notifications_count"
        const val UNREAD_KEY = "unread_local_notifications"
    }
}

/** Sign-off notifications, and the user's switches for both kinds of local notification. */
class LocalNotificationsSharedPreferenceDataSource(context: Context) :
    LocalNotificationsCountDataSource(context, "local_notifications") {

    val remoteSignOffLocalNotificationsFlag: Boolean
        get() = preferences.getBoolean(REMOTE_SIGN_OFF_KEY, true)

    val courseAssignedLocalNotificationsFlag: Boolean
        get() = preferences.getBoolean(COURSE_ASSIGNED_KEY, true)

    fun updateRemoteSignOffLocalNotificationsFlag(enabled: Boolean) {
        preferences.edit().putBoolean(REMOTE_SIGN_OFF_KEY, enabled).apply()
    }

    fun updateCourseAssignedLocalNotificationsFlag(enabled: Boolean) {
        preferences.edit().putBoolean(COURSE_ASSIGNED_KEY, enabled).apply()
    }

    /** Back to the defaults: both kinds on. */
    fun resetLocalNotificationsFlag() {
        preferences.edit().remove(REMOTE_SIGN_OFF_KEY).remove(COURSE_ASSIGNED_KEY).apply()
    }

    private companion object {
        const val REMOTE_SIGN_OFF_KEY = "remote_sign_off_local_notifications"
        const val COURSE_ASSIGNED_KEY = "course_assigned_local_notifications"
    }
}

/** Course-assigned notifications. */
class CourseAssignedLocalNotificationsSharedPreferenceDataSource(context: Context) :
    LocalNotificationsCountDataSource(context, "course_assigned_local_notifications")
