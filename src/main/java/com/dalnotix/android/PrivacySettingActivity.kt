/*
 * Shows a consent form in a WebView and lets the user accept or reject tracking, then finishes in
 * a way that depends on the launch mode read from the intent. onCreate builds the view model and
 * wires observers, and the order matters little because each observer only reacts to later state.
 * Connectivity changes trigger a site refresh and consent fetch, and the loading state then drives
 * the form URL and the accept and reject buttons. Button clicks post the choice, and the consent
 * and network result observers close the activity with a result, an SSO login or an error screen.
 * In SSO mode the activity also listens to the shared session, which ends in onSessionComplete.
 */
package com.dalnotix.android

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.webkit.WebResourceErrorCompat
import androidx.webkit.WebViewClientCompat

import com.dalnotix.android.axis.ConnectionStateMonitor
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.SSOLoginWebViewErrorActivity
import com.dalnotix.android.axis.Status
import com.dalnotix.android.axis.analytics.AnalyticsUtils
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.NetworkUtils
import com.dalnotix.android.utils.OrgUtils
import com.dalnotix.axis.Brand
import com.dalnotix.s9object.UserConsentLoadingState

import auth.SessionManager
import app.databinding.PrivacySettingBinding
import app.prefs.PreferencesStore

class PrivacySettingActivity : BaseActivity(), SessionManager.SessionCompleteListener {

    //region Properties
    private lateinit var binding: PrivacySettingBinding
    private lateinit var viewModelFactory: PrivacySettingViewModelFactory
    private lateinit var model: PrivacySettingViewModel
    private lateinit var application: DalnotixApplication
    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var preference: PreferencesStore
    private lateinit var webView: WebView
    private lateinit var toolbar: Toolbar
    private var brand: Brand? = null
    private var ssoSession: SessionManager? = null
    /**
     * Stays LAUNCHED_FROM_SETTING unless the intent carries a "launch_mode" extra, which must then
     * be a UserConsentLaunchMode for the cast below to succeed.
     */
    private var launchMode = UserConsentLaunchMode.LAUNCHED_FROM_SETTING

    //endregion

    //region Activity Lifecycle Method
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        handlingConsent = true
        binding = PrivacySettingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if(intent!=null && intent.getSerializableExtra("launch_mode")!=null) {
            launchMode = intent.getSerializableExtra("launch_mode") as UserConsentLaunchMode
        }

        application = DalnotixApplication.get(this)
        connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        toolbar = binding.toolbar
        brand = application.axisManager.axis?.brand
        brand?.let { OrgUtils.styleToolbar(it, toolbar) }
        // Only the settings mode keeps a navigation icon, though the click listener below is set
        // in every mode.
        if(launchMode!=UserConsentLaunchMode.LAUNCHED_FROM_SETTING) {
            toolbar.navigationIcon = null
        }
        toolbar.setNavigationOnClickListener { finish() }
        val name = application.axisManager.axis?.site?.consentForm?.name
        toolbar.title = if(name.isNullOrEmpty()) getString(R.string.change_privacy_setting) else name
        preference = mDalnotixContext.apiSession.preferencesStore
        // Only SSO login needs the session, so ssoSession stays null in other modes and the
        // session calls in onPause, onResume and onSessionComplete do nothing there.
        if(launchMode == UserConsentLaunchMode.LOGIN_SSO) {
            ssoSession = application.session
            ssoSession?.addSessionListener(null, this)
        }

        viewModelFactory = PrivacySettingViewModelFactory(launchMode, application.axisManager, preference, application)
        model = ViewModelProvider(this, viewModelFactory).get(PrivacySettingViewModel::class.java)

        observeConnectionState()
        setupWebView()
        // Both choice buttons start disabled and are enabled only by a later loading state, so
        // nothing can be posted before the current consent is known.
        setPrimaryButtonsEnabled(false)
        setupClickListeners()
        observeUserConsentState()
        setupButtons()
        observeConsentResult()
        observeLoginResult()

        // The callback is enabled only in settings mode, and in other modes it is registered
        // disabled so the dispatcher skips it.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(launchMode == UserConsentLaunchMode.LAUNCHED_FROM_SETTING) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    override fun onPause() {
        // The session listener is detached while paused and attached again in onResume.
        ssoSession?.removeSessionListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ssoSession?.addSessionListener(null, this)
    }

    override fun onSessionComplete() {
        // A non-null error or any non-null status counts as a failed login, so success here means
        // both are null.
        if( (ssoSession?.error != null) || (ssoSession?.status != null) ) {
            ssoSession?.reset()
            val intent = Intent(this, SSOLoginWebViewErrorActivity::class.java)
            intent.putExtra("error_message", "")
            startActivity(intent)
            finish()
        } else {
            // On success the session must hold an API context, since the double-bang throws
            // otherwise.
            val crsApiContext = ssoSession!!.apiContext!!
            application.setApiContext(crsApiContext)

            // Create the AlarmManager and schedule alarms.
            if (application.isOperational && application.accountManager != null && application.accountManager.hasAccessToken())
            {
               application.getLocalNotificationsManager().initiateAlarmManager()
            }

            // Firebase analytics - create the user and log the login event
            if (!intent.getBooleanExtra("startedFromDeepLink", false)) {
                // When started from a deep link this block, including the launch of MainActivity,
                // is skipped and the activity just finishes.
                AnalyticsUtils().firebaseCreateUserAndLogLoginEvent(this)

            // Reset the logging out flag.
                application.clearLoggingOut()

                val i = MainActivity.createLoginIntent(this, "login")
                startActivity(i)
            }
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Only modes used by an already signed-in user check the token; in the login modes no
        // session is expected yet.
        if (launchMode==UserConsentLaunchMode.SIGNED_IN_USER_MISSING_CONSENT || launchMode == UserConsentLaunchMode.LAUNCHED_FROM_SETTING) {
            if (!application.isOperational)
            {
                return
            }

            // Log out if the login session has been terminated.
            if (!mDalnotixContext.defaultProvider.hasAccessToken())
            {
                // An operational app with no access token means the session ended, so the user is
                // logged out with that message.
                errorLogout(getString(R.string.sso_error_session_terminated));
            }
        }
    }
    //endregion

    //region Methods

    companion object
    private fun observeConnectionState() {
        val connectionState = ConnectionStateMonitor(this)
        // On connect the site and consent are fetched again; on disconnect the choice buttons are
        // disabled, while on connect they wait for the loading state to enable them.
        connectionState.observe(this) { isConnected ->
            setErrorViewVisible(!isConnected)
            setSecondaryButtonsEnabled(isConnected)
            if (isConnected) {
                model.refreshSite()
                model.fetchUserConsent()
            }else {
                setPrimaryButtonsEnabled(isConnected)
            }
        }
    }

    private fun setPrimaryButtonsEnabled(isEnabled: Boolean) {
        binding.acceptButton.isEnabled = isEnabled
        binding.rejectButton.isEnabled = isEnabled
    }

    private fun setSecondaryButtonsEnabled(isEnabled: Boolean) {
        binding.retryAlert.retryButton.isEnabled = isEnabled
        binding.retryAlert.cancelButton.isEnabled = isEnabled
    }

    /**
     * A null or empty URL, or no network, loads nothing; the next Loaded state after reconnecting
     * calls this again.
     */
    private fun loadUrlIfOnline(urlString: String?) {
        if( (urlString!=null) && (urlString.isNotEmpty())) {
            if (NetworkUtils.isNetworkAvailable(connectivityManager)) {
                webView.loadUrl(urlString)
            }
        }
    }

    private fun observeConsentResult() {
        model.consentPostState.observe(this, EventObserver {
            when(launchMode) {
                // Both success and failure end with RESULT_OK, and the "consent_successful" flag
                // tells the caller which one happened.
                UserConsentLaunchMode.LOGIN-> {
                    if(it.status == Status.SUCCESS || it.status == Status.FAILED) {
                        val isSuccess = it.status == Status.SUCCESS
                        val intent = Intent()
                        intent.putExtra("consent_successful", isSuccess)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
                UserConsentLaunchMode.LOGIN_SSO-> {
                    if(it.status == Status.SUCCESS) {
                        // The access token live data must already hold a value; the login outcome
                        // then comes back through onSessionComplete.
                        ssoSession!!.loginWithToken(this, model.accessTokenLiveData.value!!)
                    } else if(it.status == Status.FAILED) {
                        val intent = Intent(this, SSOLoginWebViewErrorActivity::class.java)
                        intent.putExtra("error_message", "")
                        startActivity(intent)
                        finish()
                    }
                }
                UserConsentLaunchMode.SIGNED_IN_USER_MISSING_CONSENT-> {
                    when {
                        it.status == Status.SUCCESS -> {
                            // After a successful post the token is refreshed, and the activity
                            // finishes only when observeLoginResult sees the refresh outcome.
                            model.refreshAccessToken()
                        }
                        it.status == Status.FAILED -> {
                            val intent = Intent()
                            intent.putExtra("consent_successful", false)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                        else -> {}
                    }
                }
                else -> {}
            }
        })
    }

    private fun observeLoginResult() {
        // This observer is active in every mode, so any success or failure on networkState closes
        // the activity with that outcome.
        model.networkState.observe(this) { state ->
            if(state.status == Status.SUCCESS || state.status == Status.FAILED) {
                val intent = Intent()
                intent.putExtra("consent_successful", state.status == Status.SUCCESS)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun showLoadingState() {
        // Shows the not-available text and disables both choice buttons until a Loaded state
        // arrives.
        binding.statusText.visibility = View.GONE
        binding.statusTextRejected.visibility = View.GONE
        binding.statusTextNotAvailable.visibility = View.VISIBLE
        binding.acceptButton.isEnabled = false
        binding.rejectButton.isEnabled = false
    }

    private fun setErrorViewVisible(visible: Boolean) {
        binding.noInternetBanner.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setupClickListeners() {
        binding.acceptButton.setOnClickListener {
            model.postUserConsent(true)
        }

        binding.rejectButton.setOnClickListener {
            model.postUserConsent(false)
        }
    }

    private fun applyTrackingState(isTrackingEnabled: Boolean?) {
        // Tri-state value: true leaves only reject enabled, false leaves only accept enabled, and
        // null enables both because no choice is recorded.
        if(isTrackingEnabled == true) {
            binding.statusText.visibility = View.VISIBLE
            binding.statusTextRejected.visibility = View.GONE
            binding.statusTextNotAvailable.visibility = View.GONE
            binding.acceptButton.isEnabled = false
            binding.rejectButton.isEnabled = true
        } else if(isTrackingEnabled == false) {
            binding.statusText.visibility = View.GONE
            binding.statusTextRejected.visibility = View.VISIBLE
            binding.statusTextNotAvailable.visibility = View.GONE
            binding.acceptButton.isEnabled = true
            binding.rejectButton.isEnabled = false
        } else {
            binding.statusText.visibility = View.GONE
            binding.statusTextRejected.visibility = View.GONE
            binding.statusTextNotAvailable.visibility = View.VISIBLE
            binding.acceptButton.isEnabled = true
            binding.rejectButton.isEnabled = true
        }
    }

    private fun observeUserConsentState() {
        model.loadingState.observe(this) { state ->
            when(state) {
                is UserConsentLoadingState.Loaded -> {
                    // A Loaded state carries both the form URL and the stored consent, so the
                    // buttons follow the current choice.
                    loadUrlIfOnline(state.consentFormUrl)
                    val packet = state.userConsent
                    applyTrackingState(packet.trackingConsent)
                }
                is UserConsentLoadingState.ConsentFormUrlLoaded -> {
                    // The form can be shown before consent arrives, but the buttons stay disabled
                    // until Loaded.
                    loadUrlIfOnline(state.consentFormUrl)
                    showLoadingState()
                }
                else -> {
                    showLoadingState()
                }
            }
        }
    }

    private fun setupWebView() {
        webView = binding.webView
        webView.webViewClient = object : WebViewClientCompat() {
            override fun onPageFinished(webView: WebView, url: String) {}

            override fun onReceivedError(webView: WebView, webResourceRequest: WebResourceRequest, webErrorInfo: WebResourceErrorCompat) {
                // Only settings mode hides the form and disables the choice buttons on a load
                // error; other modes just log it.
                if(launchMode == UserConsentLaunchMode.LAUNCHED_FROM_SETTING) {
                    this@PrivacySettingActivity.webView.visibility = View.INVISIBLE
                    setPrimaryButtonsEnabled(false)
                }
                LogUtils.logError("PrivacySettingActivity", webErrorInfo.toString())
            }
        }

        val settings = webView.settings
        // JavaScript is turned on for every page this WebView loads.
        settings.javaScriptEnabled = true
    }

    private fun setupButtons() {
        binding.retryAlert.retryButton.setOnClickListener {
            // Retry repeats the reconnect fetch and shows the WebView again, since an earlier load
            // error may have hidden it.
            model.refreshSite()
            model.fetchUserConsent()
            webView.visibility = View.VISIBLE
        }

        binding.retryAlert.cancelButton.setOnClickListener {
            // Cancel finishes without setting a result.
            finish()
        }
    }

    //endregion

}
