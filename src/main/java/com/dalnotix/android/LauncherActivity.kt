/*
 * Routes an app launch to the right screen. onCreate builds a LauncherViewModel from the axis
 * manager, organization features cached in preferences and the launcher repository, and then
 * observes its launch event. The destination from that event decides which Intent replaces this
 * activity's intent. That Intent is started and the launcher finishes. For the main screen,
 * processIntent carries a voice search query or push notice details from the incoming intent over
 * to the new one and may log analytics for them. A widget launch is reported once per fresh
 * creation as a non-fatal Crashlytics exception.
 */
package com.dalnotix.android

import android.content.Intent
import android.os.Bundle
import com.dalnotix.android.utils.EventObserver
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dalnotix.android.axis.AxisManager
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.OrganizationActivity
import com.dalnotix.android.axis.WelcomeActivity
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.login.repository.LaunchDestination
import com.dalnotix.android.axis.login.repository.LauncherRepository
import com.dalnotix.android.axis.login.viewmodel.LauncherViewModel
import com.dalnotix.android.axis.login.viewmodel.LauncherViewModelProviderFactory
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.widget.LaunchedFromWidgetException
import com.dalnotix.s9object.EventInfo

/**
 * Asks the view model where the launch should go (main, login, welcome or organization screen)
 * and then starts that activity.
 */

class LauncherActivity : BaseActivity() {

    /**
     * Assigned in onCreate through ViewModelProvider, so the same instance is kept across
     * configuration changes; it must not be read before onCreate runs.
     */
    private lateinit var model: LauncherViewModel

    companion object

    private fun processIntent(mainProfile: DalnotixApplication) {

        // Captures the incoming intent before it is replaced. After setIntent, this.intent refers
        // to the new MainActivity intent, so the extras below are copied from the old intent onto
        // the new one.
        val intent = intent
        // replace the Intent with one that creates the main activity
        setIntent(Intent(this, MainActivity::class.java))

        // getIntent is a platform type and may be null; in that case the MainActivity intent is
        // already in place and is started without extras.
        if (intent == null)
            return
        // A voice search forwards its query extra under the key search_query, so a query of "maps"
        // arrives at MainActivity as search_query "maps".
        if ("com.google.android.gms.actions.SEARCH_ACTION" == intent.action) {
            mainProfile.logAnalyticsEvent(EventTypes.CONVERSION_EVENT, ConversionEvents.VOICE_ENABLED_SEARCH.lookupKey)
            this.intent.putExtra("search_query", intent.getStringExtra("query"))
        }

        // Handle intent from a push notice
        if ("com.dalnotix.android.axis.PUSH_NOTICE_DETAIL" == intent.action) {
            val objectId = intent.getStringExtra("objectId")
            // The action and objectId are copied so MainActivity receives the push notice detail
            // request. The other extras read below are used only for the click analytics.
            this@LauncherActivity.intent.action = "com.dalnotix.android.axis.PUSH_NOTICE_DETAIL"
            this@LauncherActivity.intent.putExtra("objectId", objectId)
            val bundleHistoryId = intent.getStringExtra("bundleHistoryId")
            val exhibitId = intent.getStringExtra("exhibitId")
            val bundleVersion = intent.getStringExtra("bundleVersion")
            val axisRevision = intent.getStringExtra("projectRevision")
            logPushNoticeClick(objectId, bundleHistoryId, exhibitId, bundleVersion, axisRevision)
        }
    }

    private fun logPushNoticeClick(noticeId: String?, bundleHistoryId: String?, exhibitId: String?, bundleVersionString: String?, axisRevision: String?) {
        val appServices = AppServices.getInstance()
        val eventLogger = appServices.analyticsTracker
        // Without an analytics tracker, nothing is logged and the launch goes on unchanged.
        if(eventLogger==null)
            return
        var bundleVersion: Int? = null
        // A version string of "12" becomes 12. A missing value, or a non-numeric one such as "v2",
        // leaves bundleVersion null, and the event is still logged.
        if (bundleVersionString != null) {
            try {
                bundleVersion = Integer.parseInt(bundleVersionString)
            } catch (nfe: NumberFormatException) {
                // ignore
            }
        }
        val currentProfile = DalnotixApplication.from(this) ?: return
        // The event needs an organization id. If no axis or site is loaded, the click is dropped
        // without logging.
        val orgId = currentProfile.axisManager.axis?.site?.organizationId ?: return
            eventLogger.logEvent(EventInfo.NoticePushNotificationClickThrough(noticeId, exhibitId, bundleHistoryId, bundleVersion, axisRevision, orgId))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mainProfile = DalnotixApplication.from(this)

        // Organization features cached in preferences are passed to the view model factory
        // alongside the axis manager and repository.
        val orgFeaturesLiveData = OrgFeaturesLiveData.get(applicationContext)
        val cachedOrgFeatures = orgFeaturesLiveData.getValueFromPreferences()

        // This runs only on a fresh creation, so a recreated activity does not report the same
        // widget launch a second time.
        if (null == savedInstanceState) {
            if ("com.dalnotix.android.widget_launch" == intent.action) {
                val organizationId = intent.getStringExtra("com.dalnotix.android.widget_organizationId")
                if (organizationId != null) {
                    LogUtils.logDebug("LauncherActivity", "com.dalnotix.android.widget_launch: " + organizationId)
                    // Recorded as a non-fatal exception that carries the organization id; the
                    // launch itself continues normally.
                    FirebaseCrashlytics.getInstance().recordException(LaunchedFromWidgetException(organizationId))
                }
            }
        }

        // Read here, before any branch replaces intent, because the replacement intents do not
        // carry this extra.
        val logoutDueToTimeout = intent.getBooleanExtra("logout_due_to_timeout", false)
        val axisManager: AxisManager = mainProfile.axisManager
        val repo: LauncherRepository = ServiceLocator.instance(this).getRepository(DalnotixRepository.Type.LAUNCHER) as LauncherRepository
        model = ViewModelProvider(this, LauncherViewModelProviderFactory(axisManager, cachedOrgFeatures, repo)).get(LauncherViewModel::class.java)
        // Each launch destination chooses the intent to start. The welcome and login screens
        // receive the timeout flag, the organization screen gets no extras, and the main screen
        // gets whatever processIntent copied.
        model.handleLaunchEvent.observe(this, EventObserver { launchDest: LaunchDestination ->
            when(launchDest){
                LaunchDestination.MAIN_ACTIVITY -> processIntent(mainProfile)
                LaunchDestination.WELCOME ->{
                    intent = Intent(this, WelcomeActivity::class.java)
                    intent.putExtra("logout_due_to_timeout", logoutDueToTimeout)
                }
                LaunchDestination.LOGIN ->{
                    intent = Intent(this, LoginActivity::class.java)
                    intent.putExtra("logout_due_to_timeout", logoutDueToTimeout)
                }
                LaunchDestination.ORGANIZATION -> {
                    intent = Intent(this, OrganizationActivity::class.java)
                }
                else -> {}
            }
            // Starting the target and then finishing removes the launcher from the back stack, so
            // pressing back in the target does not return here.
            startActivity(intent)
            finish()
        })
    }

}
