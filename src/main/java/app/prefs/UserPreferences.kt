/*
 * Exposes user settings as delegated properties backed by one private SharedPreferences file, and
 * mirrors each setting into its own LiveData. Every property reads and writes through a preference
 * delegate. A change listener, registered when the file is first opened, pushes the changed key's
 * new value into the matching LiveData. Each LiveData getter reloads its value from storage before
 * returning it. clearPreferences wipes the file and then refreshes every LiveData on the main
 * thread.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class UserPreferences(context: Context) {
    // region livedata
    fun getSelectedTeamIdLiveData(): LiveData<String> {
        // Setting value here requires a main-thread caller, and observers already attached are
        // notified again even if the value is unchanged. Every call returns the same LiveData
        // instance.
        selectedTeamLiveData.value = selectedTeamId
        return selectedTeamLiveData
    }

    fun getFeedbackIntroLiveData(): LiveData<Boolean> {
        feedbackIntroLiveData.value = showFeedbackIntro
        return feedbackIntroLiveData
    }

    fun getReadTeamAlertsLiveData(): LiveData<Set<String>?> {
        readTeamAlertsLiveData.value = readTeamAlerts
        return readTeamAlertsLiveData
    }

    fun getReadSelfAlertsLiveData(): LiveData<Set<String>?> {
        readSelfAlertsLiveData.value = readSelfAlerts
        return readSelfAlertsLiveData
    }

    fun getReadCriticalAlertsLiveData(): LiveData<Set<String>?> {
        readCriticalAlertsLiveData.value = readCriticalAlerts
        return readCriticalAlertsLiveData
    }

    fun getSeenCriticalAlertsLiveData(): LiveData<Set<String>?> {
        seenCriticalAlertsLiveData.value = seenCriticalAlerts
        return seenCriticalAlertsLiveData
    }

    fun getSeenTeamAlertsLiveData(): LiveData<Set<String>?> {
        seenTeamAlertsLiveData.value = seenTeamAlerts
        return seenTeamAlertsLiveData
    }

    fun getTeamFeedTrainerSignOffAlertsLiveData(): LiveData<Set<String>?> {
        teamFeedTrainerSignOffAlertsLiveData.value = teamFeedTrainerSignOffAlerts
        return teamFeedTrainerSignOffAlertsLiveData
    }

    fun getCriticalFeedTrainerSignOffAlertsLiveData(): LiveData<Set<String>?> {
        criticalFeedTrainerSignOffAlertsLiveData.value = criticalFeedTrainerSignOffAlerts
        return criticalFeedTrainerSignOffAlertsLiveData
    }

    fun getGroupIdForSignOffAlertsLiveData(): LiveData<Set<String>?> {
        groupIdForSignOffAlertsLiveData.value = groupIdForSignOffAlerts
        return groupIdForSignOffAlertsLiveData
    }
    // endregion

    fun clearPreferences() {
        // apply updates the in-memory map at once, so the reads posted below already see the
        // cleared state.
        preferences.value.edit().clear().apply()
        // The listener's key branches do not cover a whole-file clear, so every LiveData is
        // refreshed here. The refresh is posted to the main looper because LiveData values may
        // only be set there.
        Handler(Looper.getMainLooper()).post { reloadAllLiveData() }
    }

    /**
     * Reads each property back through its delegate. Right after a clear this yields the defaults:
     * "" for the selected team, true for the feedback intro, and empty sets for the rest.
     */
    private fun reloadAllLiveData() {
        selectedTeamLiveData.value = selectedTeamId
        feedbackIntroLiveData.value = showFeedbackIntro
        readTeamAlertsLiveData.value = readTeamAlerts
        readSelfAlertsLiveData.value = readSelfAlerts
        readCriticalAlertsLiveData.value = readCriticalAlerts
        seenCriticalAlertsLiveData.value = seenCriticalAlerts
        seenTeamAlertsLiveData.value = seenTeamAlerts
        teamFeedTrainerSignOffAlertsLiveData.value = teamFeedTrainerSignOffAlerts
        criticalFeedTrainerSignOffAlertsLiveData.value = criticalFeedTrainerSignOffAlerts
        groupIdForSignOffAlertsLiveData.value = groupIdForSignOffAlerts
    }

    companion object

    // region livedata variables
    private val selectedTeamLiveData = MutableLiveData<String>()
    private val readTeamAlertsLiveData = MutableLiveData<Set<String>?>()
    private val readSelfAlertsLiveData = MutableLiveData<Set<String>?>()
    private val readCriticalAlertsLiveData = MutableLiveData<Set<String>?>()
    private val seenCriticalAlertsLiveData = MutableLiveData<Set<String>?>()
    private val seenTeamAlertsLiveData = MutableLiveData<Set<String>?>()
    private val teamFeedTrainerSignOffAlertsLiveData = MutableLiveData<Set<String>?>()
    private val criticalFeedTrainerSignOffAlertsLiveData = MutableLiveData<Set<String>?>()
    private val groupIdForSignOffAlertsLiveData = MutableLiveData<Set<String>?>()
    private val feedbackIntroLiveData = MutableLiveData<Boolean>()
    // endregion

    private val preferences = lazy {
        // This block runs only when a delegate or getter first reads preferences.value, which is
        // after construction. preferenceListener is therefore already set, even though it is
        // declared below.
        context.applicationContext
            .getSharedPreferences("dalnotix_preference_storage", Context.MODE_PRIVATE).apply {
                registerOnSharedPreferenceChangeListener(preferenceListener)
            }
    }

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly. Each key
     * re-reads its property through the delegate, so a removed key publishes the default. Keys
     * with no branch are ignored.
     */
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                "pref_selected_team" -> selectedTeamLiveData.value = selectedTeamId
                "pref_read_team_updates" -> readTeamAlertsLiveData.value = readTeamAlerts
                "pref_read_self_updates" -> readSelfAlertsLiveData.value = readSelfAlerts
                "pref_read_critical_updates" -> readCriticalAlertsLiveData.value = readCriticalAlerts
                "pref_critical_feed_trainer_signoff_alerts" -> criticalFeedTrainerSignOffAlertsLiveData.value =
                    criticalFeedTrainerSignOffAlerts
                "pref_team_feed_trainer_signoff_alerts" -> teamFeedTrainerSignOffAlertsLiveData.value =
                    teamFeedTrainerSignOffAlerts
                "pref_group_id_for_sign_off_updates" -> groupIdForSignOffAlertsLiveData.value =
                    groupIdForSignOffAlerts
                "pref_feedback_intro" -> feedbackIntroLiveData.value = showFeedbackIntro
                "pref_seen_critical_updates" -> seenCriticalAlertsLiveData.value = seenCriticalAlerts
                "pref_seen_team_updates" -> seenTeamAlertsLiveData.value = seenTeamAlerts
            }
        }

    /**
     * Writing null removes the key, so later reads return "" rather than null.
     */
    var selectedTeamId: String? by StringPreference(preferences, "pref_selected_team", "")
    var showFeedbackIntro: Boolean by BooleanPreference(preferences, "pref_feedback_intro", true)

    var readTeamAlerts: Set<String>? by StringSetPreference(preferences, "pref_read_team_updates", emptySet())
    var readSelfAlerts: Set<String>? by StringSetPreference(preferences, "pref_read_self_updates", emptySet())
    var readCriticalAlerts: Set<String>? by StringSetPreference(preferences, "pref_read_critical_updates", emptySet())
    var teamFeedTrainerSignOffAlerts: Set<String>? by StringSetPreference(preferences, "pref_team_feed_trainer_signoff_alerts", emptySet())
    var criticalFeedTrainerSignOffAlerts: Set<String>? by StringSetPreference(preferences, "pref_critical_feed_trainer_signoff_alerts", emptySet())
    /**
     * These two use the JSON delegate, so reads are never null and a missing key comes back as an
     * empty set.
     */
    var seenCriticalAlerts: Set<String> by JsonSetPreference(preferences, "pref_seen_critical_updates", emptySet())
    var seenTeamAlerts: Set<String> by JsonSetPreference(preferences, "pref_seen_team_updates", emptySet())
    var groupIdForSignOffAlerts: Set<String>? by StringSetPreference(preferences, "pref_group_id_for_sign_off_updates", emptySet())
}
