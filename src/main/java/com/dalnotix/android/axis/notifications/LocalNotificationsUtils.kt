package com.dalnotix.android.axis.notifications

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalnotix.android.axis.alerts.Update


    fun convertStringToLocalNotification(jsonString: String): LocalNotification {
        val gson = Gson()
        // TypeToken carries the target type to Gson at runtime.
        return gson.fromJson<Any>(jsonString, object : TypeToken<LocalNotification>() {

        }.type) as LocalNotification
    }

    fun getCurrentUnreadData(currentUnreadList: List<Update>, previousUnread: List<Update>?): List<Update> {
        var list = currentUnreadList
        if(currentUnreadList.isNotEmpty() && previousUnread != null && previousUnread.isNotEmpty()){
            // Keeps only current updates whose id is absent from previousUnread.
            list = currentUnreadList.filter { !previousUnread.map { it.id }.contains(it.id) }
        }
        return list
    }

    /**
     * Keeps only the low 32 bits of the millisecond clock.
     */
    fun getUniqueId() = System.currentTimeMillis().toInt()

    fun getReminderTime(timeInMinutes: Int): Long {
        // 60000 is widened to Long first, so 5 minutes gives 300000L without Int overflow.
        return timeInMinutes*60000.toLong()
    }

/** What a calendar event's alert link (".../a/c/<id>") points at. */
data class NotificationUrlData(
    val notificationType: LocalNotificationType,
    val courseId: String?,
    val activityId: String?,
)

/**
 * The alert-link id of a sign-off notification: "<activity id>.<assigned course id>", where the
 * activity id is the update id up to its first ".". The link is for the signed-in user [s9id].
 */
fun getUrlForSignOffNotification(update: Update?, s9id: String?): String? {
    val courseId = update?.activitiesList?.firstOrNull()?.dalnotix?.extra?.assignedCourseId
    if (update == null || courseId == null || s9id == null) return null
    return update.id.substringBefore(".") + "." + courseId
}

/** Reads an alert-link id back: a sign-off id as above, or else an assigned course id. */
fun getNotificationDataFromUrl(id: String): NotificationUrlData =
    if (id.contains(".")) {
        NotificationUrlData(LocalNotificationType.SIGN_OFF, id.substringAfter("."), id.substringBefore("."))
    } else {
        NotificationUrlData(LocalNotificationType.COURSE_ASSIGNED, id, null)
    }
