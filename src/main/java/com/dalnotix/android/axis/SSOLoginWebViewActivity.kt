package com.dalnotix.android.axis

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.addCallback
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalnotix.android.AlertDialogFragment
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LoginEntryPoint
import com.dalnotix.android.MainActivity
import com.dalnotix.android.OutsideGeofenceDialogFragment
import com.dalnotix.android.PrivacySettingActivity
import com.dalnotix.android.axis.analytics.AnalyticsUtils
import com.dalnotix.android.utils.GeofenceUtils
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.ResultCallback
import api.service.DalnotixApiClient
import com.dalnotix.api.ApiContext
import com.dalnotix.api.Response
import com.dalnotix.axis.GeoFence
import com.dalnotix.axis.GeofenceOrgUserData
import com.dalnotix.axis.SSO
import com.dalnotix.commons.QueryParams
import com.dalnotix.commons.UriBuilder

import app.databinding.SsoLoginWebViewBinding
import app.firebase.FirebaseManager
import auth.SessionManager

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL

class SSOLoginWebViewActivity : FragmentActivity(), SessionManager.SessionCompleteListener,
    SessionManager.ConsentFormListener,
    AlertDialogFragment.OnAlertDialogClickListener {

    /**
     * The following fields are used to manage the location of the user.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Registered during construction, because result launchers must be registered before the
     * activity is started.
     */
    private val locationSettingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            when (result.resultCode) {
                RESULT_OK -> {
                    LogUtils.logDebug(
                        TAG,
                        "Device location turned ON"
                    )
                    startLocationUpdates()
                }

                // Declining the settings dialog shows an alert that leads back to the check
                // through onPositiveClick. Other result codes do nothing.
                RESULT_CANCELED -> {
                    showAlertForLocationRequired()
                }
            }
        }

    private fun checkDeviceLocationSettingsAndNavigateToLogin() {
        // Settings are checked against a balanced power request, which is looser than the high
        // accuracy fix taken later.
        val locationRequest: LocationRequest =
            LocationRequest.create().apply {
                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            }

        val builder =
            LocationSettingsRequest
                .Builder()
                .addLocationRequest(locationRequest)

        val client: SettingsClient = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())

        // Only a resolvable failure is acted on: the system dialog asks to turn location on and
        // its result returns to locationSettingsLauncher. Any other failure leaves login waiting
        // with no message.
        task.addOnFailureListener { exception ->
            if (exception is ResolvableApiException) {
                try {
                    val intentSenderRequest: IntentSenderRequest =
                        IntentSenderRequest.Builder(exception.resolution).build()
                    locationSettingsLauncher.launch(intentSenderRequest)
                } catch (sendEx: IntentSender.SendIntentException) {
                    // Ignore the error.
                    LogUtils.logDebug(
                        TAG,
                        "*** SendIntentException on resolving location exception. ***"
                    )
                }
            }
        }
        // This listener also fires on failure, so isSuccessful limits startLocationUpdates to the
        // case where settings already match the request.
        task.addOnCompleteListener { task->
            if(task.isSuccessful()) {
                startLocationUpdates()
            }
        }
    }

    private var userGeofences: List<GeoFence> = listOf()
    private var fencedImageName: String? = null
    private var outsideGeofenceFragment: OutsideGeofenceDialogFragment? = null

    private var backFromSettings = false
    private var shouldShowOutsideGeofenceFragment = false
    private var shouldRestartGeofenceChecking = false

    private lateinit var mWebView: WebView
    private lateinit var mLoadingSpinnerContainer: RelativeLayout
    var mTitleBar: RelativeLayout? = null
    private lateinit var mLoginLoadingSpinner: ProgressBar
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mTitle: TextView
    private lateinit var webViewContainer: LinearLayout

    // State Flags
    private lateinit var mApplication: DalnotixApplication
    private var mAnimationShown = false
    private var mGetJSON = false
    private lateinit var firebaseManager: FirebaseManager
    private var mApiContext: ApiContext? = null

    // Authentication
    private var mSlug: String? = null
    private var mUrlString: String? = null
    /**
     * TypeToken keeps the generic type Response<SSO> that erasure would drop, so Gson builds
     * result as SSO.
     */
    private val mSsoResponseType = object : TypeToken<Response<SSO>>() {}.type

    // Error Messages
    private lateinit var mErrorCodes: Map<String, String>

    // API Session
    private lateinit var mAuthSession: SessionManager
    private var mApiLoginInProgress = false

    // region View Binding
    private var _binding: SsoLoginWebViewBinding? = null

    private val binding get() = _binding!!
    // endregion

    // Permissions launcher

    private val locationPermissionRequest =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { permissions ->
            when {
                // Cases are checked in order. Only a fine location grant continues; a coarse-only
                // grant is handled like a denial, so approximate location alone never lets login
                // proceed.
                permissions.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false) -> {
                    // Precise location access granted.
                    LogUtils.logDebug(TAG, "Precise location access granted")
                    maybeCheckPermissionsAndStartGeofencing()
                }

                permissions.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false) -> {
                    // Only approximate location access granted.
                    LogUtils.logDebug(TAG, "Only approximate location access granted")
                    showLocationPermissionSnackBar()
                }

                else -> {
                    // No location access granted.
                    LogUtils.logDebug(TAG, "No location access granted")
                    showLocationPermissionSnackBar()
                }
            }
        }

    internal fun maybeCheckPermissionsAndStartGeofencing() {
        if (locationPermissionNeeded()) {
            LogUtils.logDebug(TAG, "Location permissions required")
            requestForegroundLocationPermissions()
        } else {
            checkDeviceLocationSettingsAndNavigateToLogin()
        }
    }

    private fun requestForegroundLocationPermissions() {
        // When permission is already granted no request is made, and no settings check follows
        // from here.
        if (PermissionUtils(this).foregroundLocationPermissionGranted()) {
            return
        }
        locationPermissionRequest.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ),
        )
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // With both permissions missing this returns with no message and login does not continue.
        // Either permission is enough to request a fix.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) !=
            PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // One high accuracy fix, not continuous updates; its result alone decides the geofence
        // check.
        fusedLocationClient.getCurrentLocation(
            LocationRequest.PRIORITY_HIGH_ACCURACY,
            /* cancellationToken= */ null,
        ).addOnSuccessListener { location ->
            LogUtils.logDebug(TAG, "Request current location: $location")
            if (location != null) {
                checkIfInsideGeofence(location)
            } else {
                showAlertForLocationRequired()
            }
        }
    }

    private fun locationPermissionNeeded(): Boolean {
        return !PermissionUtils(this).foregroundLocationPermissionGranted()
    }

    private fun checkIfInsideGeofence(location: Location) {
        if (GeofenceUtils.isWithinAnyGeofence(location, userGeofences)) {
            // we allow login to proceed
            LogUtils.logDebug(TAG, "Inside geofence, continue login")
            startMainActivity()
        } else {
            LogUtils.logDebug(TAG, "Outside geofence, login blocked")
            // Set before the lifecycle check in showAlertDialogForOutsideGeofence, so onResume
            // shows the dialog when it could not be shown now.
            shouldShowOutsideGeofenceFragment = true
            // show alert dialog for outside geofence
            showAlertDialogForOutsideGeofence()
        }
    }

    private fun showAlertDialogForOutsideGeofence() {
        outsideGeofenceFragment = OutsideGeofenceDialogFragment()

        val args = Bundle()
        args.putString("com.dalnotix.android.ORG_FENCED_IMAGE_NAME", fencedImageName)
        outsideGeofenceFragment?.arguments = args

        // Back presses and outside taps cannot dismiss it.
        outsideGeofenceFragment?.isCancelable = false

        // Only show the fragment once the activity is at least STARTED.
        // Without this check, show() can throw an IllegalStateException "Can not perform this action inside of onSaveInstanceState"
        // which crashes the app
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            LogUtils.logDebug(TAG, "show outside geofence fragment")
            outsideGeofenceFragment?.show(supportFragmentManager, "OutsideGeofenceDialogFragment")
        }
    }

    private fun showLocationPermissionSnackBar() {
        Snackbar.make(
            webViewContainer,
            R.string.permission_denied_explanation,
            Snackbar.LENGTH_INDEFINITE,
        ).setAction(R.string.action_settings) {
            // onResume reads this to rerun the permission and settings check on return from the
            // settings screen.
            backFromSettings = true
            // Build intent that displays the App settings screen.
            val intent =
                Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", "com.dalnotix.android.axis", null)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            startActivity(intent)
        }.show()
    }

    private fun showAlertForLocationRequired() {
        val builder = AlertDialogFragment.AlertDialogFragmentBuilder(this)
        try {
            builder
                .setMessage(R.string.location_setting_off)
                .setCancelable(false)
                .setPositiveButtonText(R.string.done)
                .setCustomListener(true)
                .build()
                .show(supportFragmentManager, "null")
        } catch (stateException: IllegalStateException) {
            // Showing after state is saved throws; the alert is then dropped, not deferred.
            LogUtils.logDebug(TAG, "Cannot show dialog in this lifecycle state")
        }
    }

    companion object {
        private val TAG = SSOLoginWebViewActivity::class.java.simpleName
        /**
         * Removed from the WebView user agent wherever it occurs. For example "...Build/X; wv)
         * AppleWebKit..." becomes "...Build/X) AppleWebKit...". As a regex it matches literally,
         * since it has no special characters.
         */
        private const val WEB_VIEW_SUBSTRING = "; wv"
        private const val DEFAULT_ERROR_CODE = "defaultErrorCode"

        fun returnSSOErrorIntent(
            ctx: Context?,
            errorMessage: String
        ): Intent {
            val ssoIntent = Intent(ctx, SSOLoginWebViewErrorActivity::class.java)
            ssoIntent.putExtra("error_message", errorMessage)
            return ssoIntent
        }
    }

    inner class Callback : WebViewClient() {
        override fun onPageFinished(
            view: WebView,
            url: String
        ) {
            mProgressBar.visibility = View.GONE
            mLoginLoadingSpinner.visibility = View.GONE
            mWebView.visibility = View.VISIBLE
            val app = DalnotixApplication.get(this@SSOLoginWebViewActivity)
            val apiEndpoint = app.apiContext?.endpoint?.apiEndpoint?.let { DalnotixApiClient.getInstance().baseUrl(it) }
            // Any page not under the API endpoint counts as an identity provider page. When
            // apiEndpoint is null, every page does, so the JSON read in the else branch never
            // runs.
            if (apiEndpoint == null || !url.contains(apiEndpoint.toString())) {
                // The slide-in runs once, on the first non-endpoint page; later redirects between
                // identity provider pages do not repeat it.
                if (!mAnimationShown) {
                    val translate: Animation =
                        AnimationUtils.loadAnimation(
                            this@SSOLoginWebViewActivity,
                            R.anim.bottom_to_middle,
                        )
                    mWebView.visibility = View.VISIBLE
                    translate.setAnimationListener(
                        object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {
                                // mTitleBar is set in handleUrl before any page loads, so the !!
                                // holds here.
                                mTitleBar!!.visibility = View.VISIBLE
                            }

                            override fun onAnimationEnd(animation: Animation) {}
                            override fun onAnimationRepeat(animation: Animation) {}
                        },
                    )
                    mWebView.startAnimation(translate)
                    mAnimationShown = true
                }
            } else {
                // apiEndpoint contains the url. The login has succeeded
                // we don't want the user to see the same web page, hence hide it
                mWebView.visibility = View.INVISIBLE
                // Pass the JSON shown on the response page to setJSONResponse.
                view.evaluateJavascript("sso.setJSONResponse(document.body.getElementsByTagName('pre')[0].innerHTML);", null)
                // setJSONResponse ignores every call until this is true, so identity provider
                // pages that call sso.setJSONResponse before the redirect back to the API have no
                // effect. The script reads the first pre element; a page without one throws in
                // JavaScript and never calls back.
                mGetJSON = true
            }
        }

        /**
         * WebView calls this on a background thread, hence runOnUiThread for the spinner.
         * Returning null lets every request load normally. The spinner appears only for endpoint
         * requests after the first identity provider page was shown.
         */
        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest,
        ): WebResourceResponse? {
            // When the web view is redirected back to the API endpoint, show loading
            val app = DalnotixApplication.get(this@SSOLoginWebViewActivity)
            val apiEndpoint = app.apiContext?.endpoint?.apiEndpoint?.let { DalnotixApiClient.getInstance().baseUrl(it) }
            if (apiEndpoint != null) {
                if (request.url.toString().contains(apiEndpoint.toString()) && mAnimationShown) {
                    runOnUiThread { mLoginLoadingSpinner.visibility = View.VISIBLE }
                }
            }
            return null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = SsoLoginWebViewBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // Helpers
        mApplication = DalnotixApplication.get(this)
        firebaseManager = FirebaseManager.getOrCreate(mApplication)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Grab the slug for the organization in which we are logging in
        val site = mApplication.axisManager.axis.site
        if (site != null) {
            mSlug = site.slug
        }
        mApiContext = mApplication.getApiContext()
        mApiLoginInProgress = false

        // Generate a URL that appends the SiteSlug to the api context base url
        var url: URL? = null
        // mSlug!! throws when the axis has no site. The query carries siteSlug, deviceType and
        // deviceId to the /saml/v2/sso/ path of the API endpoint.
        val params =
            QueryParams().add("siteSlug", mSlug!!).add(
                "deviceType",
                mApiContext!!.getDeviceType(),
            ).add("deviceId", mApiContext!!.getDeviceId())
        try {
            url =
                UriBuilder.buildUrl(
                    URI(DalnotixApiClient.getInstance().baseUrl(mApiContext!!.getEndpoint().apiEndpoint)),
                    "/saml/v2/sso/",
                    params,
                ).toURL()
        } catch (e: UnsupportedEncodingException) {
            // The error dialog is shown and url stays null, so handleUrl below does nothing.
            handleIncorrectUrl()
        } catch (e: URISyntaxException) {
            handleIncorrectUrl()
        } catch (e: MalformedURLException) {
            handleIncorrectUrl()
        }

        // Handle the URL
        handleUrl(url)

        // Finish on back press unless an API login is in progress
        onBackPressedDispatcher.addCallback(this) {
            // mApiLoginInProgress is set once a token login starts and is not reset here, so from
            // then on back presses are swallowed.
            if (!mApiLoginInProgress) {
                this@SSOLoginWebViewActivity.finish()
            }
        }
    }

    /**
     * The consent listener is held only while resumed, paired with addConsentListener in onResume.
     * The session listener stays registered from handleUrl until onConsentFormNeeded removes it.
     */
    override fun onPause() {
        // Deregister this activity as a listener to consent form requirements
        if (::mAuthSession.isInitialized) {
            mAuthSession.removeConsentListener(this)
        }
        super.onPause()
    }

    override fun onPositiveClick(
        dialog: DialogInterface,
        whichButton: Int,
        tag: String?
    ) {
        // A positive click reruns the permission and location settings check.
        maybeCheckPermissionsAndStartGeofencing()
    }

    override fun onResume() {
        super.onResume()
        LogUtils.logDebug(TAG, "onResume")
        // Register this activity as a listener to consent form requirements
        if (::mAuthSession.isInitialized) {
            mAuthSession.addConsentListener(this)
        }

        // Check location
        // Handle the situation when user comes back from settings,
        // privacy setting or user grants location setting changes.
        if (backFromSettings) {
            backFromSettings = false
            maybeCheckPermissionsAndStartGeofencing()
        }
        if (shouldShowOutsideGeofenceFragment) {
            shouldShowOutsideGeofenceFragment = false
            showAlertDialogForOutsideGeofence()
        }
        // True only while a geofence fetch is pending, since both callbacks clear it, so returning
        // to the foreground before the result arrives starts the fetch again.
        if (shouldRestartGeofenceChecking) {
            LogUtils.logDebug(TAG, "restart geofence checking")
            checkGeofencing()
        }
    }

    /**
     * Event triggered when the auth session completes.
     */
    override fun onSessionComplete() {
        LogUtils.logDebug(TAG, "auth session complete")

        // Check geofencing
        checkGeofencing()
    }

    /**
     * Start checking geofencing logic after auth session completes.
     */
    private fun checkGeofencing() {
        LogUtils.logDebug(TAG, "start checking geofencing")
        // Both !! throw if the session has no API context or site. A null slug is sent as an empty
        // string. A null username skips the fetch and leaves shouldRestartGeofenceChecking true.
        val site = mAuthSession.apiContext!!.site!!.slug
        val username = mAuthSession.apiContext!!.account.username

        shouldRestartGeofenceChecking = true

        if (username != null) {
            GeofenceUtils.checkUserGeofences(firebaseManager, site ?: "", username, object : ResultCallback<GeofenceOrgUserData> {
                // A failed fetch does not block login; it continues as if no geofence applied.
                override fun onError(message: String) {
                    shouldRestartGeofenceChecking = false
                    LogUtils.logDebug(TAG, "Fetch remote config geofence data failed")
                    startMainActivity()
                }

                override fun onSuccess(result: GeofenceOrgUserData) {
                    shouldRestartGeofenceChecking = false
                    userGeofences = result.locations
                    fencedImageName = result.fencedImageName
                    // Valid expected geofencing data, check permissions and device location
                    // to see if we can start checking actual geofences to allow login or not.
                    if (userGeofences.isNotEmpty()) {
                        LogUtils.logDebug(TAG, "Geofencing is enabled for user: $userGeofences" )
                        maybeCheckPermissionsAndStartGeofencing()
                    } else {
                        LogUtils.logDebug(TAG, "Use has no geofences assigned, continue login")
                        startMainActivity()
                    }
                }
            })
        }
    }

    /**
     * Event triggered when the user needs to setup his consent form (terms and condition)
     *
     * @param apiContext
     */
    override fun onConsentFormNeeded(apiContext: ApiContext) {
        // Persist the API context into the persisting parts of the application
        mApplication.setStoredApiContext(apiContext)

        // Create an intent to bounce over to the privacy settings activity to complete the consent form. This is the next thing we need to do.
        val intent = Intent(this, PrivacySettingActivity::class.java)
        intent.putExtra("launch_mode", LoginEntryPoint.LOGIN_SSO)
        intent.putExtra("startedFromDeepLink", getIntent().getBooleanExtra("startedFromDeepLink", false))

        // Make sure that we remove the auth session listener on this session that we have in progress since it is about to no longer exist
        mAuthSession.removeSessionListener(this)
        startActivity(intent)
        finish()
    }

    // region private inner methods
    private fun handleIncorrectUrl() {
        val builder =
            AlertDialog.Builder(this@SSOLoginWebViewActivity)
        builder.setTitle(R.string.sso_unexpected_error)
            .setMessage(R.string.sso_unexpected_error_message)
            .setNeutralButton(R.string.done) { dialog, which ->
                startActivity(Intent(this@SSOLoginWebViewActivity, OrganizationActivity::class.java))
                finish()
            }
        val dialog: AlertDialog = builder.create()
        dialog.show()
        // getButton returns the button only after show(), hence this order.
        val neutralButton = dialog.getButton(
            DialogInterface.BUTTON_NEUTRAL
        )
        neutralButton.setTextColor(
            resources.getColor(
                R.color.black,
                null,
            ),
        )
    }

    private fun handleUrl(url: URL?) {
        if (url != null) {
            mUrlString = url.toString()

            // Prepare the dictionary of error codes and the corresponding messages
            mErrorCodes = mapOf(
                "ResourceNotFound" to getString(R.string.sso_error_message_username_not_in_csv),
                "AccessTokenExpired" to getString(R.string.sso_error_session_terminated),
                "InvalidForSite" to getString(R.string.sso_error_message_username_not_in_csv),
                DEFAULT_ERROR_CODE to getString(R.string.sso_default_error_message),
            )

            webViewContainer = binding.container
            mLoginLoadingSpinner = binding.ssoLoginSpinner
            mWebView = object : WebView(this) {
            
            }
            mTitle = binding.ssoTitle
            mLoadingSpinnerContainer = binding.loadingWebviewSpinnerContainer
            mTitleBar = binding.ssoLoginTitlebar
            mTitle.text =
                (
                    mApplication.axisManager.axis.brand!!.appName +
                        " " +
                        getString(R.string.sso_title_bar)
                )
            mProgressBar = binding.ssoWebviewSpinner

            // Grab the session from the application
            mAuthSession = mApplication.session

            // Register this activity as the session listener
            mAuthSession.addSessionListener(null, this)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mAnimationShown = false
            mGetJSON = false
            mLoginLoadingSpinner.visibility = View.GONE
            mProgressBar.visibility = View.VISIBLE
            params.gravity = Gravity.CENTER
            val mWebSettings = mWebView.settings
            mWebSettings.setBuiltInZoomControls(true)
            mWebSettings.javaScriptEnabled = true
            mWebSettings.setUseWideViewPort(true)
            mWebSettings.loadWithOverviewMode = true

            mWebView.setPadding(0, 0, 0, 0)
            mWebView.setWebViewClient(Callback())
            mWebView.setVisibility(View.GONE)
            // Add the Javascript interface to the web view and pass in "sso"
            // sso.Java methodName() can be called from the H5 landing page.
            mWebView.addJavascriptInterface(this, "sso")
            // Clear all cookies
            val cookieManager = CookieManager.getInstance()
            // Cookies from any earlier login are cleared before the first load. The null callback
            // means completion is not awaited.
            cookieManager.removeAllCookies(null)
            mWebSettings.saveFormData = false
            // In some weird cases, some of the phones use the WebView user-agent, this picks up the substring wv to identify them
            // and removes the substring
            val userAgent = mWebSettings.userAgentString
            val index = userAgent!!.indexOf(WEB_VIEW_SUBSTRING)
            if (index != -1) {
                mWebSettings.userAgentString =
                    userAgent.replace(
                        WEB_VIEW_SUBSTRING.toRegex(),
                        "",
                    )
            }
            mWebView.setLayoutParams(params)
            // Loaded before the view is attached; it stays GONE until onPageFinished shows it.
            mWebView.loadUrl(mUrlString!!)
            mLoadingSpinnerContainer.addView(mWebView)
        }
    }

    /**
     * Called from JavaScript with the JSON of the SSO response. On success it logs in with the
     * access token from the response, otherwise it shows the error message matching the status.
     *
     * @param stringJSON
     */
    @JavascriptInterface
    fun setJSONResponse(stringJSON: String?) {
        if (mGetJSON) {
            val serializer = Gson()
            // Deserialize the response
            val response: Response<SSO> =
                serializer.fromJson(stringJSON, mSsoResponseType)
            // Validate the status, if an error, will return the coresponding error message in string
            val errorMessageCode = validateStatus(response)
            if (errorMessageCode == null) {
                // A response that arrives while the activity is finishing does not start a login.
                if (!isFinishing) {
                    // Valid access token, start the session with the new access token.
                    val accessToken = response.result!!.accessToken
                    // The refresh token travels inside the access token object, so it is attached
                    // before loginWithToken.
                    accessToken.refreshToken = response.result!!.refreshToken
                    mApiLoginInProgress = true
                    mAuthSession.loginWithToken(this, response.result!!.accessToken)
                }
            } else {
                // Error occurred.
                val errorIntent =
                    Intent(this, SSOLoginWebViewErrorActivity::class.java)
                errorIntent.putExtra("error_message", mErrorCodes.get(errorMessageCode))
                startActivity(errorIntent)
                finish()
            }
        }
    }

    /**
     * Returns null whenever an access token is present, whatever the status. Without a token it
     * returns the status code as received if it equals one of the three known codes ignoring case,
     * else DEFAULT_ERROR_CODE. For example, no token and a null status gives "defaultErrorCode".
     */
    private fun validateStatus(sso: Response<SSO>?): String? {
        val statusCode = sso?.status?.statusCode
        val accessToken = sso?.result?.accessToken
        // check if tokens were sent, if not, check for an error
        if (accessToken == null) {
            if ((statusCode != null && "AccessTokenExpired".equals(statusCode, true)) || "InvalidForSite".equals(
                    statusCode,
                    true
                ) || "ResourceNotFound".equals(statusCode, true)
            ) {
                return statusCode
            }
            // default error
            return DEFAULT_ERROR_CODE
        }
        return null
    }

    internal fun startMainActivity() {
        // The session's context becomes the application's active one before either branch below
        // uses it.
        mApplication.setApiContext(mAuthSession.apiContext)

        if (mApplication.isOperational) {
            // check if user has turned notification or not.
            val accountManager = mApplication.getAccountManager()
            if (accountManager != null && accountManager.areNotificationsEnabled()) {
                mApplication.getLocalNotificationsManager().initiateAlarmManager()
            }
        }

        // only start main activity if startedFromDeepLink is not true.
        // startedFromDeepLink flag indicates either this login was started from
        // deep link/cold start only.
        if (!getIntent().getBooleanExtra("startedFromDeepLink", false)) {
            mApplication.clearLoggingOut()
            AnalyticsUtils().firebaseCreateUserAndLogLoginEvent(this)
            val mainActivity =
                MainActivity.createLoginIntent(
                    this,
                    "login",
                )
            startActivity(mainActivity)
        }
        // Runs whether or not MainActivity was started. It finishes this activity and those below
        // it in the task with the same affinity.
        finishAffinity()
    }
    // endregion
}
