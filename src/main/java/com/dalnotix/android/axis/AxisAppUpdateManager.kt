/*
 * Decides when and how to offer an in-app update through Play Core. `checkForUpdate` fetches a
 * minimum-version list from remote config and compares it with the local version. It then reads
 * the Play update info, estimates staleness, picks a flexible or immediate type and may launch the
 * update flow. Staleness figures and the first offered version code persist in default shared
 * preferences between checks. A one-day timer re-runs the check after a cancelled or failed flow.
 * An install listener, registered after an accepted flow, reports the download, shows the restart
 * dialog and clears the stored figures after install.
 */
package com.dalnotix.android.axis

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.R
import com.dalnotix.android.utils.LogUtils
import org.json.JSONArray
import java.util.concurrent.TimeUnit

class AxisAppUpdateManager(private val app: DalnotixApplication) {

    /**
     * Fires once, one day after `start()`, and then re-runs the check with `timerTriggeredCheck =
     * true`; it is started only when the user cancels the flow or the flow fails.
     */
    val timer: CountDownTimer
    /**
     * Last task from `startUpdateFlow`; while it is incomplete, `shouldDisplayPrompt` returns
     * false, so a second flow cannot start on top of it.
     */
    private var appManagerStartUpdateTask: Task<Int>? = null
    private val dalnotixSharedPref =
        PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Setting a new activity (for example, on resume) re-shows the restart dialog when a download
     * finished while no activity was ready to show it.
     */
    var currentActivity: Activity? = null
        set(value) {
            field = value
            if (isAppUpdateDownloaded) showApplyUpdateAlert()
        }

    // indicates whether the latest version of the app has been downloaded but not applied
    var isAppUpdateDownloaded = false
    /**
     * True from an accepted update flow until the listener sees a terminal state; while set,
     * `shouldDisplayPrompt` blocks new prompts.
     */
    var isListenerRegistered = false

    val appUpdateManager: AppUpdateManager by lazy {
        AppUpdateManagerFactory.create(app)
    }

    /**
     * Tracks the download started by an accepted flexible flow; each terminal status clears both
     * flags and unregisters, so the next accepted flow must register again.
     */
    private val appUpdatedListener = object : InstallStateUpdatedListener {
        override fun onStateUpdate(state: InstallState) {
            when (state.installStatus()) {
                InstallStatus.DOWNLOADED -> {
                    isAppUpdateDownloaded = true
                    showApplyUpdateAlert()
                }
                InstallStatus.UNKNOWN, InstallStatus.FAILED,
                InstallStatus.CANCELED -> {
                    isAppUpdateDownloaded = false
                    isListenerRegistered = false
                    appUpdateManager.unregisterListener(this)
                }
                InstallStatus.INSTALLED -> {
                    isAppUpdateDownloaded = false
                    isListenerRegistered = false
                    appUpdateManager.unregisterListener(this)
                    // Also clears the staleness history, so counting restarts for the next
                    // available version.
                    maybeResetStoredPrefs()
                }
                else -> LogUtils.logDebug(
                    "AxisAppUpdateManager",
                    "*** InstallStateUpdatedListener: state: ${state.installStatus()} ***"
                )
            }
        }
    }

    init {
        // Interval equals duration, so `onTick` is only reached at the start and the end; all work
        // happens in `onFinish`.
        timer = object : CountDownTimer(
            TimeUnit.DAYS.toMillis(NUM_DAYS_BETWEEN_FLEXIBLE_CHECKS),
            TimeUnit.DAYS.toMillis(NUM_DAYS_BETWEEN_FLEXIBLE_CHECKS)
        ) {
            override fun onTick(millisUntilFinished: Long) = Unit
            override fun onFinish() {
                checkForUpdate(true)
            }
        }
        // reset stored prefs if the initial available version code
        // is older than the current version code
        val initialAvailableCode =
            dalnotixSharedPref.getInt(INITIAL_AVAILABLE_VERSION_CODE, 0)
        // A missing key reads as 0 here, so a first launch with nothing stored also takes this
        // branch; clearing missing keys does nothing.
        if (2000000267 > initialAvailableCode) maybeResetStoredPrefs()
    }

    /**
     * Does nothing when no activity is attached. A cancelled or failed flow records the staleness
     * it saw; the initial staleness and version code are written only the first time. It then arms
     * the retry timer. An accepted flow registers the install listener instead.
     */
    fun displayGoogleAppUpdatePrompt(
        appUpdateInfo: AppUpdateInfo,
        currentAppUpdateType: Int,
        stalenessInDays: Int,
    ) {
        //Prompt the user to update app version
        currentActivity?.let {
            appManagerStartUpdateTask = appUpdateManager.startUpdateFlow(
                appUpdateInfo,
                it,
                AppUpdateOptions.defaultOptions(currentAppUpdateType)
            )
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        if (task.result == ActivityResult.RESULT_IN_APP_UPDATE_FAILED ||
                            task.result == Activity.RESULT_CANCELED
                        ) {
                            // `putInt` and `contains` act on different objects: `contains` reads
                            // the stored state, so keys added by this same editor are not yet
                            // visible to it.
                            dalnotixSharedPref.edit().apply {
                                putInt(PREVIOUS_CHECK_NUM_OF_DAYS_STALE, stalenessInDays)
                                if (!dalnotixSharedPref.contains(INITIAL_NUM_OF_DAYS_STALE)) {
                                    putInt(INITIAL_NUM_OF_DAYS_STALE, stalenessInDays)
                                }
                                if (!dalnotixSharedPref.contains(INITIAL_AVAILABLE_VERSION_CODE)) {
                                    putInt(INITIAL_AVAILABLE_VERSION_CODE, appUpdateInfo.availableVersionCode())
                                }
                                apply()
                            }
                            timer.start()
                        } else if (task.result == Activity.RESULT_OK) {
                            isListenerRegistered = true
                            appUpdateManager.registerListener(appUpdatedListener)
                        } else {
                            LogUtils.logDebug(
                                "AxisAppUpdateManager",
                                "*** Unknown Result from CompleteTaskListener result: ${task.result} ***"
                            )
                        }
                    }
                }
        }
    }

    /**
     * Counts days since the first recorded prompt and switches to IMMEDIATE once that count
     * reaches the threshold; e.g. initial 3, staleness 18, threshold 15 gives 15 ≥ 15, so
     * IMMEDIATE. With no initial staleness stored the result is always FLEXIBLE.
     */
    fun getAppUpdateType(stalenessInDays: Int): Int {
        val totalNumDaysStale =
            stalenessInDays - dalnotixSharedPref.getInt(INITIAL_NUM_OF_DAYS_STALE, 0)
        return if (
            dalnotixSharedPref.contains(INITIAL_NUM_OF_DAYS_STALE) &&
            totalNumDaysStale >=
            dalnotixSharedPref.getInt(
                NUM_STALE_DAYS_TO_IMMEDIATE_PROMPT,
                DEFAULT_NUM_STALE_DAYS_TO_IMMEDIATE_PROMPT
            )
        ) {
            AppUpdateType.IMMEDIATE
        } else {
            AppUpdateType.FLEXIBLE
        }
    }

    /**
     * While the available version code matches the one first offered, Play's staleness is used (0
     * if null). When a newer build replaced it, that count restarts, so the previous figure is
     * carried forward: previous 6, new staleness 2 gives 6 + 1 + 2 = 9.
     */
    fun getEstimatedNumOfDaysStale(appUpdateInfo: AppUpdateInfo): Int {
        val initialAvailableVersionCode =
            dalnotixSharedPref.getInt(
                INITIAL_AVAILABLE_VERSION_CODE,
                appUpdateInfo.availableVersionCode()
            )
        return if (initialAvailableVersionCode != appUpdateInfo.availableVersionCode()) {
            dalnotixSharedPref.getInt(
                PREVIOUS_CHECK_NUM_OF_DAYS_STALE,
                0
            ).plus(
                1 + (appUpdateInfo.clientVersionStalenessDays() ?: 0)
            )
        } else {
            appUpdateInfo.clientVersionStalenessDays() ?: 0
        }
    }

    /**
     * Only a `ComponentActivity` that is at least STARTED and not finishing counts; any other
     * activity type yields false.
     */
    private fun isActivityReady(): Boolean {
        return (currentActivity as? ComponentActivity)?.lifecycle?.currentState?.isAtLeast(
            Lifecycle.State.STARTED
        ) == true &&
            (currentActivity as? ComponentActivity)?.isFinishing == false
    }

    /**
     * Returns true only when the activity is ready, no update flow is pending and no listener is
     * registered. It also needs a staleness different from the last stored figure, a
     * timer-triggered check or an immediate update type, so a repeat launch on the same day does
     * not prompt again.
     */
    fun shouldDisplayPrompt(
        timerTriggeredCheck: Boolean,
        stalenessInDays: Int,
        currentAppUpdateType: Int,
    ): Boolean {
        val previousCheckNumOfDaysStale: Int =
            dalnotixSharedPref.getInt(PREVIOUS_CHECK_NUM_OF_DAYS_STALE, 0)
        val isPromptReady =
            (appManagerStartUpdateTask == null || appManagerStartUpdateTask?.isComplete == true) &&
                !isListenerRegistered
        if (isActivityReady() && isPromptReady) {
            // prompt the user if the staleness changed since the previous check,
            // the check was triggered by the timer,
            // or the app is stale enough to take the immediate update pathway
            if (
                stalenessInDays != previousCheckNumOfDaysStale ||
                timerTriggeredCheck ||
                currentAppUpdateType == AppUpdateType.IMMEDIATE
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Each entry that matches the pattern overwrites all three values, so the last matching entry
     * wins. If none match, the sum stays 0 and the result is false. Versions are compared as
     * concatenated digits plus major/quarterly parts. For "10.4.1" against local "10.4.1": 1041 ≤
     * 1041, but 10 > 10 and 4 > 4 both fail, so false.
     */
    private fun shouldUpdateToAvailableAppVersion(
        minimumUpdateVersions: JSONArray,
    ): Boolean {
        var minRequiredAppVersionSum = 0
        var minRequiredMajorVersion = 0
        var minRequiredQuarterlyVersion = 0

        // iterate through the minimum version requirements and assign the
        // min required versions from entries in the form x.y.z
        for (i in 0 until minimumUpdateVersions.length()) {
            val minimumUpdatedVersion = minimumUpdateVersions.getJSONObject(i)
                .get(MINIMUM_REQUIRED_VERSION) as String
            // Only entries with a single-digit middle part match; a non-string value fails the
            // cast above with an exception.
            if (minimumUpdatedVersion.matches("\\d+[.]\\d[.]\\d+".toRegex())) {
                minRequiredAppVersionSum =
                    (minimumUpdateVersions.getJSONObject(i).get(MINIMUM_REQUIRED_VERSION) as String).split(
                        "."
                    ).joinToString("").toInt()
                minRequiredMajorVersion =
                    (minimumUpdateVersions.getJSONObject(i).get(MINIMUM_REQUIRED_VERSION) as String).split(
                        "."
                    )[0].toInt()
                minRequiredQuarterlyVersion =
                    (minimumUpdateVersions.getJSONObject(i).get(MINIMUM_REQUIRED_VERSION) as String).split(
                        "."
                    )[1].toInt()
            }
        }

        return LOCAL_VERSION <= minRequiredAppVersionSum && (
            minRequiredMajorVersion > LOCAL_MAJOR_VERSION || minRequiredQuarterlyVersion > LOCAL_QUARTERLY_VERSION
            )
    }

    /**
     * Lets testers pick 1–3 days as the immediate-prompt threshold; the stored value is a day
     * count, and the list index is that count minus one. With nothing stored, "1 Day" is
     * preselected.
     */
    fun displayQaOnlyForceUpdateDialog(context: Context) {
        val alertDialogBuilder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
        var neededNumDaysStale =
            dalnotixSharedPref.getInt(NUM_STALE_DAYS_TO_IMMEDIATE_PROMPT, 1) - 1
        val numDaysStale: Array<CharSequence> = arrayOf("1 Day", "2 Days", "3 Days")
        alertDialogBuilder.setTitle(R.string.app_update_qa_prompt_title).apply {
            setPositiveButton(
                R.string.submit
            ) { _, _ ->
                dalnotixSharedPref.edit().apply {
                    putInt(NUM_STALE_DAYS_TO_IMMEDIATE_PROMPT, neededNumDaysStale + 1)
                    apply()
                }
            }
            // The selection only updates the local index; nothing is saved until the positive
            // button is pressed.
            setSingleChoiceItems(numDaysStale, neededNumDaysStale) { dialog, int ->
                neededNumDaysStale = int
            }
            show()
        }
    }

    /**
     * Clears the three staleness/version keys but keeps the tester-chosen threshold; calling it
     * when nothing is stored has no effect.
     */
    fun maybeResetStoredPrefs() {
        dalnotixSharedPref.edit().apply {
            if (dalnotixSharedPref.contains(INITIAL_NUM_OF_DAYS_STALE)) {
                remove(INITIAL_NUM_OF_DAYS_STALE)
            }
            if (dalnotixSharedPref.contains(PREVIOUS_CHECK_NUM_OF_DAYS_STALE)) {
                remove(PREVIOUS_CHECK_NUM_OF_DAYS_STALE)
            }
            if (dalnotixSharedPref.contains(INITIAL_AVAILABLE_VERSION_CODE)) {
                remove(INITIAL_AVAILABLE_VERSION_CODE)
            }
            apply()
        }
    }

    /**
     * Non-cancelable, so the user can only leave by starting the install; `completeUpdate` applies
     * the downloaded flexible update.
     */
    fun showApplyUpdateAlert() {
        if (isActivityReady()) {
            currentActivity?.let { activity ->
                AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    .setTitle(R.string.app_update_available_title)
                    .setMessage(R.string.app_update_available_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.update) { _, _ ->
                        appUpdateManager.completeUpdate()
                    }
                    .show()
            }
        }
    }

    @JvmOverloads
    fun checkForUpdate(timerTriggeredCheck: Boolean = false) {
        // If remote config is null, nothing runs and neither listener fires. Each later step
        // starts only inside the success callback of the step before it.
        app.remoteConfig?.fetchAndActivate()?.addOnSuccessListener {
            val minimumUpdateVersions: JSONArray =
                // use the firebase remote config value, or the default minimum version
                // if that value is missing or blank
                if (!app.remoteConfig?.getString(FIREBASE_REMOTE_AUTO_UPDATE_KEY)
                    .isNullOrBlank()
                ) {
                    JSONArray(app.remoteConfig?.getString(FIREBASE_REMOTE_AUTO_UPDATE_KEY))
                } else {
                    // Used when the remote key is missing or blank; the list of maps becomes an
                    // array of objects with the same key the parser reads.
                    JSONArray(MINIMUM_REQUIRED_VERSION_DEFAULT)
                }

            if (shouldUpdateToAvailableAppVersion(minimumUpdateVersions)) {
                appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                    val stalenessInDays = getEstimatedNumOfDaysStale(appUpdateInfo)
                    // Determine the update type (flexible/ immediate) depending how far out of
                    // date the app is or how many days stale
                    val appUpdateType = getAppUpdateType(stalenessInDays)
                    // The type is computed before availability is known, so a download already in
                    // progress can be resumed as immediate once the threshold is reached.
                    when (appUpdateInfo.updateAvailability()) {
                        UpdateAvailability.UPDATE_AVAILABLE -> {
                            if (appUpdateInfo.isUpdateTypeAllowed(appUpdateType) &&
                                shouldDisplayPrompt(
                                    timerTriggeredCheck,
                                    stalenessInDays,
                                    appUpdateType
                                )
                            ) {
                                displayGoogleAppUpdatePrompt(
                                    appUpdateInfo,
                                    appUpdateType,
                                    stalenessInDays
                                )
                            }
                        }

                        UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                            // When a flexible update is downloaded but the prompt is closed,
                            // need to alert users when they come back to the app that a download
                            // has already completed
                            when {
                                // A flexible download that finished while the app was away shows
                                // the restart dialog again.
                                appUpdateType == AppUpdateType.FLEXIBLE &&
                                    appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED -> {
                                    showApplyUpdateAlert()
                                }
                                appUpdateType == AppUpdateType.IMMEDIATE -> {
                                    displayGoogleAppUpdatePrompt(
                                        appUpdateInfo,
                                        AppUpdateType.IMMEDIATE,
                                        stalenessInDays
                                    )
                                }
                            }
                        }

                        UpdateAvailability.UNKNOWN, UpdateAvailability.UPDATE_NOT_AVAILABLE, -> {
                            // no update is available or its availability is unknown;
                            // reset the stored preferences as to not affect future launches
                            maybeResetStoredPrefs()
                        }
                    }
                }
                    .addOnFailureListener {
                        LogUtils.logDebug(TAG, "*** FAILED TO GET APP_UPDATE_INFO ***")
                    }
            }
        }?.addOnFailureListener {
            LogUtils.logDebug(TAG, "*** FAILED TO GET REMOTE CONFIGS ***")
        }
    }

    companion object {
        private const val TAG = "AxisAppUpdateManager"
    }
}
