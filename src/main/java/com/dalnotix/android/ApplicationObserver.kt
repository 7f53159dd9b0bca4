/*
 * Tracks the app moving between foreground and background and runs the sign-in-dependent start-up
 * and shutdown work for each move. On start it checks for updates and, for a signed-in user with
 * no pending consent, logs a foreground event, requests the organization's features and loads
 * Firebase data. On stop it logs the background event and reschedules update work. The feature
 * response is handled by OrgFeaturesCallback, which stores the features and then fetches the
 * tracking consent that ConsentCallback writes into PreferencesStore. The shared isSessionActive
 * flag is set on stop and cleared by the banner callbacks, so the banner is loaded at most once
 * per return to the foreground.
 */
package com.dalnotix.android

import android.content.Context
import android.os.Build
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import com.dalnotix.android.axis.analytics.AppEvents
import com.google.gson.Gson
import com.dalnotix.android.axis.analytics.CallBackInterface
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.banner.BannerMessageDetails
import com.dalnotix.android.forms.WorkFlowsDataHelper
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.loadPlatformData
import com.dalnotix.android.utils.PackageInfoUtils
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.android.utils.WorkflowUtils
import com.dalnotix.axis.OrgFeatures
import com.dalnotix.s9object.AccessToken
import com.dalnotix.s9object.LanguagePreferenceData
import com.dalnotix.s9object.UserConsent
import api.service.DalnotixApiClient
import app.banner.BannerMessageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.language.LanguagePreferenceFetcher
import app.language.LanguageUtils
import app.ask.PlatformDataProvider
import app.prefs.PreferencesStore
import retrofit2.Call
import retrofit2.Callback
import com.dalnotix.api.Response
import app.firebase.FirebaseManager
import com.dalnotix.android.countDownTimer.TimerSharedPreference
import com.dalnotix.android.home.firestoreDatabase.OrgFeatureData

/**
 * Observes the foreground and background state of the application.
 * It logs analytics events when the state transitions from Foreground to Background and vice versa.
 */
class ApplicationObserver internal constructor(private val app: DalnotixApplication) :
    DefaultLifecycleObserver {
    /**
     * Turns the server's consent answer into the analytics-enabled flag. A network failure turns
     * analytics off. An unsuccessful response, an empty body or a null result leaves the stored
     * flag unchanged.
     */
    class ConsentCallback(
        private val preferencesStore: PreferencesStore,
    ) : Callback<com.dalnotix.api.Response<UserConsent>> {
        override fun onFailure(
            call: Call<com.dalnotix.api.Response<UserConsent>>,
            t: Throwable,
        ) {
            preferencesStore.setAnalyticsEnabled(false)
            LogUtils.logDebug(TAG, "failed to get user consent")
        }

        override fun onResponse(
            call: Call<com.dalnotix.api.Response<UserConsent>>,
            response: retrofit2.Response<com.dalnotix.api.Response<UserConsent>>,
        ) {
            val responseBody: com.dalnotix.api.Response<UserConsent>? = response.body()
            if (response.isSuccessful && responseBody != null) {
                if (responseBody.result != null) {
                    val trackingConsent = responseBody.result?.trackingConsent
                    // A missing consent value counts as consent. For example, null or true enables
                    // analytics and false disables it.
                    if (trackingConsent == null || trackingConsent == true) {
                        preferencesStore.setAnalyticsEnabled(true)
                        LogUtils.logDebug(TAG, "allow event tracking set to true")
                    } else {
                        preferencesStore.setAnalyticsEnabled(false)
                        LogUtils.logDebug(
                            TAG,
                            "allow event tracking set to $trackingConsent",
                        )
                    }
                }
            }
        }
    }

    /**
     * Handles the org-features response started in onStart. versionCode decides whether the
     * default features are merged in, and owner supplies the coroutine scope for background work.
     * A failure does nothing, so no features are saved and no consent is fetched.
     */
    class OrgFeaturesCallback(
        private val versionCode: Int,
        private val observer: ApplicationObserver,
        private val owner: LifecycleOwner,
    ) : Callback<com.dalnotix.api.Response<OrgFeatures>> {
        override fun onFailure(
            call: Call<com.dalnotix.api.Response<OrgFeatures>>,
            t: Throwable,
        ) {
            // no op
        }

        override fun onResponse(
            call: Call<com.dalnotix.api.Response<OrgFeatures>>,
            response: retrofit2.Response<com.dalnotix.api.Response<OrgFeatures>>,
        ) {
            val responseBody: com.dalnotix.api.Response<OrgFeatures>? = response.body()
            if (response.isSuccessful && responseBody != null) {
                val orgFeatures: OrgFeatures? = responseBody.result
                if (orgFeatures != null) {
                    // Merge in the default feature list
                    if (orgFeatures.enabledFeatures != null &&
                        versionCode != 1
                    ) {
                        orgFeatures.enabledFeatures = orgFeatures.enabledFeatures!!.plus(
                            DalnotixApiClient.getDefaultFeatures(),
                        )
                    }
                    // The merged features are saved before the consent fetch and the feature
                    // checks below.
                    observer.saveOrgFeatures(orgFeatures)
                    observer.fetchTrackingConsent()
                    val pushTokenManager = observer.getApp().pushTokenManager
                    // If push notifications are enabled, the token is registered even when it is
                    // null. If they are disabled, a deregister request is sent only when a token
                    // exists.
                    val pushToken = pushTokenManager.getToken(observer.getApp())
                    if (orgFeatures.isFeatureEnabled("enableAxisPushNotifications")) {
                        pushTokenManager.registerNewOrUpdatedToken(observer.getApp(), pushToken)
                    } else if (pushToken != null &&
                        !orgFeatures.isFeatureEnabled("enableAxisPushNotifications")
                    ) {
                        pushTokenManager.deregisterTokenRequest(pushToken, observer.getApp())
                    }
                    // Fetch user's preferred language only if the feature is enabled
                    if (orgFeatures.isFeatureEnabled("enableLanguagePreference")) {
                        // The fetch is skipped when apiContext, account or s9id is null.
                        observer.getApp().apiContext?.account?.s9id?.let { s9id: String ->
                            LanguagePreferenceFetcher.fetch(
                                observer.getApp().accountManager.apiService,
                                s9id,
                                LanguagePreferenceCallback(),
                            )
                        }
                    }
                    if (orgFeatures.isFeatureEnabled("enableCoachingAndFeedbackStepType")) {
                        // This runs on the IO dispatcher inside the owner's lifecycle scope, so
                        // the work is cancelled when that lifecycle is destroyed.
                        owner.lifecycle.coroutineScope.launch(Dispatchers.IO) {
                            observer.getApp()
                                .localNotificationsManager.getUGCPendingApprovalStepsData()
                        }
                    }
                }
            }
        }

        /**
         * Applies whatever preference arrives, including null. Errors go to the shared ignore
         * default.
         */
        class LanguagePreferenceCallback : ResultCallback<LanguagePreferenceData?> {
            override fun onSuccess(result: LanguagePreferenceData?) {
                LanguageUtils.applyPreferredLanguage(result)
            }

            override fun onError(message: String) = ResultCallback.ResultCallbackDefaults.ignoreMessage(this, message)
        }
    }

    /**
     * Fetch user consent from the server and sync with [PreferencesStore]
     */
    fun fetchTrackingConsent() {
        // Consent is requested only when the current site has a consent form. The call assumes
        // slug and consentFormId are set whenever consentForm is.
        val defaultProvider = AppServices.getInstance().defaultProvider
        val apiSite =
            getApp().axisManager
                .axis
                ?.site
        val preferencesStore = AppServices.getInstance().apiSession.preferencesStore
        if (apiSite != null &&
            apiSite.consentForm != null
        ) {
            defaultProvider.accountsApiClient
                .getUserConsent(apiSite.slug!!, apiSite.consentFormId!!)
                .enqueue(ConsentCallback(preferencesStore))
        }
    }

    /**
     * Saves the OrgFeatures value in shared preferences
     */
    fun saveOrgFeatures(orgFeatures: OrgFeatures) {
        // The features are stored as one Gson JSON string under a fixed key in a private
        // preferences file. Each save replaces the previous value, and apply() writes it
        // asynchronously.
        val preferences =
            getApp().getSharedPreferences(
                "com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY",
                Context.MODE_PRIVATE,
            )
        val editor = preferences.edit()
        editor.putString(
            "com.dalnotix.android.axis.ORG_FEATURES_KEY",
            Gson().toJson(orgFeatures),
        )
        editor.apply()
    }

    /**
     * Logs Backgrounded event in App Analytics
     * Schedules work through the update scheduler
     * Cancels periodic update checks when DalnotixApplication goes into background
     */
    override fun onStop(owner: LifecycleOwner) {
        // Setting isSessionActive here lets the next onStart load the banner message.
        super<DefaultLifecycleObserver>.onStop(owner)
        getApp().isSessionActive = true
        // Before the app is ready, the token is treated as missing.
        val accessToken = if (getApp().isReady) getApp().accountManager.accessTokenContainer else null

        // With no token, or with consent still needed, the timer state is cleared and no
        // background event is logged. Otherwise the timer is marked active and the event is
        // logged.
        if (accessToken == null || accessToken.userConsentNeeded) {
            TimerSharedPreference(getApp()).clear()
        } else {
            val timer = TimerSharedPreference(getApp())
            timer.setActive(true)
            getApp().logAnalyticsEvent(EventTypes.APP_EVENT, AppEvents.BACKGROUNDED.lookupKey)
        }
        // Scheduling work and cancelling the update timer happen whatever the sign-in state is.
        getApp().updateScheduler.schedule(getApp())
        getApp().appUpdateManager.timer.cancel()
    }

    override fun onStart(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStart(owner)
        // versionCode is handed to OrgFeaturesCallback, which uses it to decide whether default
        // features are merged.
        val versionCode = PackageInfoUtils.getVersionCode(app)
        // The update check runs before the readiness check, so it happens even when the app is not
        // ready or the user is signed out.
        getApp().appUpdateManager.checkForUpdate()
        if (getApp().isReady) {
            val accessToken: AccessToken? = getApp().accountManager.accessTokenContainer
            if (accessToken == null ||
                accessToken.userConsentNeeded
            ) {
                // Returning here skips the foreground event, org features, alarms, Firebase loads
                // and the banner.
                return
            }
            getApp().logAnalyticsEvent(EventTypes.APP_EVENT, AppEvents.FOREGROUNDED.lookupKey)
            getApp().scheduleContentUpdateCheck()
            val apiSite =
                getApp().axisManager
                    .axis
                    ?.site
            // Only the library refresh and the org-features request need a site. Everything from
            // the alarm manager on runs without one.
            if (apiSite != null) {
                getApp().refreshLibrary(getApp().applicationContext)
                getApp()
                    .accountManager
                    .apiService
                    .getOrgFeatures(apiSite.organizationId)
                    .enqueue(OrgFeaturesCallback(versionCode, this, owner))
            }
            getApp().localNotificationsManager.initiateAlarmManager()
            // Create Firebase instance for this application
            val mFirebaseManager: FirebaseManager =
                FirebaseManager.instanceFor(getApp())
            // The site slug may be null here when no site is loaded.
            WorkflowUtils.updateWorkflowsFromFirestore(
                mFirebaseManager,
                getApp()
                    .axisManager
                    .axis
                    ?.site
                    ?.slug,
                WorkFlowsDataHelper(getApp()),
            )

            // Platform data is loaded only when a rating manager exists.
            val appRatingBean: PlatformDataProvider? = getApp().appRatingManager
            if (appRatingBean != null) {
                loadPlatformData(mFirebaseManager, appRatingBean)
            }

            // Both callbacks clear the flag, so another banner load needs another onStop.
            if (getApp().isSessionActive) {
                val firebaseFirestore = mFirebaseManager.remoteConfigCollection
                val bannerMessageLoader = BannerMessageLoader()
                bannerMessageLoader.loadBannerMessage(
                    firebaseFirestore,
                    object : CallBackInterface<Any> {
                        override fun onSuccess(any: Any?) {
                            // Results are treated as BannerMessageDetails.
                            onBannerMessage(any as BannerMessageDetails)
                        }

                        override fun onFailure(message: String) {
                            getApp().isSessionActive = false
                        }

                        fun onBannerMessage(bannerMessage: BannerMessageDetails) {
                            getApp().isSessionActive = false
                            // The banner shows only up to the target level. For example, with
                            // targetAPILevel 30 a device on 29 or 30 shows it and a device on 31
                            // does not.
                            if (bannerMessage.shouldDisplayAndroid &&
                                Build.VERSION.SDK_INT <= bannerMessage.targetAPILevel
                            ) {
                                val messageSpannable =
                                    bannerMessageLoader.resolveMessage(
                                        bannerMessage.message,
                                        getApp().getResources(),
                                        getApp().getPackageName(),
                                    )
                                getApp().getWarningNotificationHelper().sendWarningNotification(
                                    messageSpannable,
                                )
                            }
                        }
                    },
                )
            }
            // The pair of org feature data and its string-list map is saved to OrgFeatureStore.
            // Errors are ignored.
            ActivityTypeResolver().ensureSignedInThenFetch(
                mFirebaseManager,
                object : ResultCallback<Pair<OrgFeatureData, Map<String, List<String>>>> {
                    override fun onSuccess(result: Pair<OrgFeatureData, Map<String, List<String>>>) {
                        onUserDataLoaded(result)
                    }

                    private fun onUserDataLoaded(result: Pair<OrgFeatureData, Map<String, List<String>>>) {
                        OrgFeatureStore(getApp()).saveOrgFeatures(result)
                    }

                    override fun onError(message: String) = ResultCallback.ResultCallbackDefaults.ignoreMessage(this, message)
                },
            )
        }
    }

    private fun getApp(): DalnotixApplication = app

    companion object {
        /**
         * Tag used for this class's debug logs.
         */
        private const val TAG = "ApplicationObserver"
    }
}
