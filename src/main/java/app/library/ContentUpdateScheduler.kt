package app.library

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import com.dalnotix.android.library.ContentUpdateCheckService

/**
 * Schedules the automatic content-update check: a repeating alarm every N days that starts
 * ContentUpdateCheckService (not a manual check).
 */
class ContentUpdateScheduler {

    /** Schedules with the stored frequency while auto-check is on, and cancels otherwise. */
    fun schedule(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        if (prefs.getBoolean("pref_key_content_update_auto_check", true)) {
            schedule(context, prefs.getString("pref_key_content_update_auto_check_frequency", "5")!!.toInt())
        } else {
            cancel(context)
        }
    }

    fun schedule(context: Context, days: Int) {
        val interval = days * AlarmManager.INTERVAL_DAY
        alarmManager(context).setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pendingIntent(context))
    }

    fun cancel(context: Context) {
        alarmManager(context).cancel(pendingIntent(context))
    }

    private fun alarmManager(context: Context) = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun pendingIntent(context: Context) = PendingIntent.getBroadcast(context, 0,
        Intent(context, Receiver::class.java), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

    /** The alarm's target (declared in the manifest). */
    class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            ContentUpdateCheckService.startContentUpdateCheck(context, false)
        }
    }
}
