package com.dalnotix.android.axis.notifications

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalnotix.android.axis.alerts.Update

class LocalNotificationsUtils {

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


}
