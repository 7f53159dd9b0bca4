/*
 * Base activity that every screen in the app can extend to share common setup and error handling.
 * onCreate loads shared services from AppServices, measures the action bar once for all instances
 * and checks Google Play Services. From onResume to onPause it registers itself as the auth-error
 * observer, with callbacks delivered through an executor that is enabled only while the activity
 * is started. Each auth error opens a non-cancelable dialog tagged with a constant. When its
 * positive button reports back, handleAlert uses that tag to dismiss, log out, or reload the
 * profile and recreate the activity. Retrofit calls registered with addApiCall are cancelled
 * together in onStop.
 */
package com.dalnotix.android

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.prefs.UserProfile
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dalnotix.android.axis.R
import com.dalnotix.android.library.Library
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.android.utils.ActivityExecutor
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.api.AuthErrorObserver
import com.dalnotix.api.NodeError
import com.dalnotix.api.Response
import retrofit2.Call
import retrofit2.Callback
import java.util.concurrent.Executor

/**
 * Also acts as the click listener for its own alert dialogs, so the dialog tags below are matched
 * in handleAlert.
 */
open class BaseActivity : AppCompatActivity(),
        AuthErrorObserver, AlertDialogFragment.OnAlertDialogClickListener {

    companion object {
        private val TAG = BaseActivity::class.java.simpleName

        /**
         * These tags name the dialog fragments passed to show() and are the keys handleAlert
         * switches on. Each must stay distinct, or two errors would get the same handling.
         */
        private const val DEVICE_LIMIT_EXCEEDED_TAG = "device_lim_exceed"
        private const val DEVICE_BANNED_TAG = "device_banned"
        private const val UNKNOWN_AUTH_ERROR_TAG = "unknown_auth"
        private const val INVALID_EXPIRED_ACCESS_TOKEN_TAG = "invalid_access_token"
        private const val DEVICE_REMOTELY_DEREGISTERED_TAG = "remote_dereg"
        private const val KILL_SWITCH_TAG = "kill_switch"
        private const val USER_TERMINATED_TAG = "user_terminated_tag"
        private const val APP_NOT_OPERATIONAL_TAG = "app_not_op"
        private const val INVALID_USER_CREDENTIAL_TAG = "invalid_user"

        @JvmField
        var sActionBarHeight = 0
    }

    /**
     * Set in onCreate to the platform action bar container, or to an empty placeholder View when
     * none is found, so it is non-null after onCreate.
     */
    var actionBarView: View? = null
        private set

    protected lateinit var mDalnotixContext : AppServices
    @JvmField
    protected var mLibrary: Library? = null
    @JvmField
    protected var mLibraryManager: LibraryManager? = null
    @JvmField
    protected var mUserProfile: UserProfile? = null

    /**
     * Stays null until onCreate creates the set, so addApiCall, removeApiCall and
     * cancelRegisteredApiCalls must only run after onCreate.
     */
    private var mApiCallSet: MutableSet<Call<*>>? = null

    /**
     * Enabled in onStart and onResume and disabled in onPause and onStop. It is the executor
     * handed to the provider for auth-error callbacks.
     */
    val mUiThreadExecutor = ActivityExecutor(this)
    val uiThreadExecutor: Executor get() = mUiThreadExecutor

    /**
     * Keeps track of whether we are in the process of handling a consent error notification.
     */
    protected var handlingConsent : Boolean = false

    /**
     * Cancels all API calls that are currently running and have been added to mApiCallSet by addApiCall.
     */
    fun cancelRegisteredApiCalls() {
        for (call in mApiCallSet!!)
            call.cancel()

        // Counted after cancelling but before clearing, so the log reports how many calls were
        // cancelled. An empty set logs nothing.
        val callCount = mApiCallSet!!.count()
        if (callCount > 0)
            LogUtils.logDebug(TAG, "Canceled $callCount API calls")

        mApiCallSet!!.clear()
    }

    /**
     * Subclasses can override this to opt out of auth-error dialogs. onResume consults it before
     * registering the observer.
     */
    open fun shouldObserveAuthError(): Boolean {
        return mDalnotixContext.defaultProvider.observesAuthErrors()
    }

    /**
     * Add an API call to the list of registered calls, which can be automatically canclled later by
     * calling [cancelRegisteredApiCalls].
     */
    fun addApiCall(apiCall: Call<*>) {
        // The set ignores duplicates, so adding the same call twice still cancels it once. A call
        // stays registered until it is removed or onStop cancels it.
        mApiCallSet!!.add(apiCall)
    }

    /**
     * Remove an API call from the list of registered calls, which can be automatically canclled
     * later by calling [cancelRegisteredApiCalls].  [addApiCall] will register a call.
     */
    fun removeApiCall(apiCall: Call<*>?) {
        // Removing a call that was never added, or null, leaves the set unchanged.
        mApiCallSet!!.remove(apiCall)
    }

    fun errorLogout(ssoErrorReason: String) {
        val intent = Intent(this, LogoutActivity::class.java)
        intent.putExtra("com.dalnotix.android.ERROR_LOGOUT_REASON", ssoErrorReason)
        intent.putExtra("com.dalnotix.android.ERROR_LOGOUT", true)
        // NEW_TASK together with CLEAR_TASK clears the existing task, so LogoutActivity starts as
        // the only activity. finish() also ends this one right away.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        startActivity(intent)
        finish()
    }

    override fun onUnknownAuthError(status: Response.Status) {
        // The message is the unknown-error text, then the status code, then the API-message text,
        // then the status message, joined with no separators. For example, prefix + 401 + label +
        // "expired".
        AlertDialogFragment.AlertDialogFragmentBuilder(this)
            .setMessage(
                resources.getString(R.string.auth_error_unknown_error)
                        + status.statusCode
                        + resources.getString(R.string.auth_error_api_message)
                        + status.statusMsg
            )
            .setCancelable(false)
            .setPositiveButtonText(R.string.auth_error_dissmiss)
            .setCustomListener(true)
            .build()
            .show(supportFragmentManager, UNKNOWN_AUTH_ERROR_TAG)
    }

    /**
     * Called from onInvalidOrExpiredAccessToken and from onActivityResult. If the fragment manager
     * rejects the show, no dialog appears, so no logout follows from it.
     */
    private fun showExpiredTokenDialog() {
        try {
            AlertDialogFragment.AlertDialogFragmentBuilder(this)
                .setMessage(R.string.auth_error_expired_token)
                .setCancelable(false)
                .setPositiveButtonText(R.string.auth_error_dissmiss)
                .setCustomListener(true)
                .build()
                .show(supportFragmentManager, INVALID_EXPIRED_ACCESS_TOKEN_TAG)
        } catch (e: IllegalStateException){
            // The dialog can't be shown in the activity's current state; ignore.
        }

    }

    override fun onInvalidSite() {
        AlertDialogFragment.AlertDialogFragmentBuilder(this)
            .setMessage(R.string.auth_error_user_terminated)
            .setCancelable(false)
            .setPositiveButtonText(R.string.auth_error_dissmiss)
            .setCustomListener(true)
            .build()
            .show(supportFragmentManager, USER_TERMINATED_TAG)
    }

    override fun onInvalidUserCredentials() {
        AlertDialogFragment.AlertDialogFragmentBuilder(this)
            .setMessage(R.string.auth_error_invalid_credentials)
            .setCancelable(false)
            .setPositiveButtonText(R.string.auth_error_dissmiss)
            .setCustomListener(true)
            .build()
            .show(supportFragmentManager, INVALID_USER_CREDENTIAL_TAG)
    }

    override fun onInvalidOrExpiredAccessToken() {
        val token = mDalnotixContext.defaultProvider.accessToken
        // With no token, the user only gets the expired-token dialog. With a token, the token is
        // also revoked, whatever the result, and the same dialog is shown.
        if (token == null) {
            showExpiredTokenDialog()
        } else {
            val call = mDalnotixContext.defaultProvider.accountsApiClient.deleteAccessToken(token)
            // The revoke request runs in the background and its result is discarded. It is not
            // added to mApiCallSet, so onStop does not cancel it.
            call.enqueue(NoOpApiCallback())
            showExpiredTokenDialog()
        }
    }

    /**
     * Generic callback whose methods do nothing, for fire-and-forget requests of any response
     * type.
     */
    class NoOpApiCallback<T> : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
        }

        override fun onResponse(call: Call<T>, response: retrofit2.Response<T>) {
        }
    }

    override fun onDeviceLimitExceeded() {
        AlertDialogFragment.AlertDialogFragmentBuilder(this)
            .setMessage(R.string.auth_error_limit_exceded)
            .setCancelable(false)
            .setPositiveButtonText(R.string.auth_error_dissmiss)
            .setCustomListener(true)
            .build()
            .show(supportFragmentManager, DEVICE_LIMIT_EXCEEDED_TAG)
    }

    override fun onDeviceBanned() {
        AlertDialogFragment.AlertDialogFragmentBuilder(this)
            .setMessage(R.string.auth_error_device_banned)
            .setCancelable(false)
            .setPositiveButtonText(R.string.auth_error_dissmiss)
            .setCustomListener(true)
            .build()
            .show(supportFragmentManager, DEVICE_BANNED_TAG)
    }

    override fun onDeviceRemotelyDeregistered() {
        AlertDialogFragment.AlertDialogFragmentBuilder(this)
            .setMessage(R.string.auth_error_device_deregistered)
            .setCancelable(false)
            .setPositiveButtonText(R.string.auth_error_dissmiss)
            .setCustomListener(true)
            .build()
            .show(supportFragmentManager, DEVICE_REMOTELY_DEREGISTERED_TAG)
    }

    override fun onKillSwitch() {
        AlertDialogFragment.AlertDialogFragmentBuilder(this)
            .setMessage(R.string.auth_error_kill_switch)
            .setCancelable(false)
            .setPositiveButtonText(R.string.auth_error_dissmiss)
            .setCustomListener(true)
            .build()
            .show(supportFragmentManager, KILL_SWITCH_TAG)
    }

    /**
     * Called after consent fails on behalf of a signed-in user.
     */
    override fun onMissingConsent() {
        // The flag makes only the first missing-consent notice open the consent screen. Repeat
        // notices are ignored while it stays true.
        if (!handlingConsent) {
            handlingConsent = true
            launchPrivacySettings()
        }
    }

    override fun onUnknownAuthError(error: NodeError) {
        // The message falls back to an empty string when there is no nested error. info is
        // dereferenced with !!, so a NodeError without info throws here.
        val errorMsg = if (error.error != null) error.error!!.message else ""
        val info = error.info

        AlertDialogFragment.AlertDialogFragmentBuilder(this)
            .setMessage(
                resources.getString(R.string.auth_error_unknown_error)
                        + info!!.code
                        + resources.getString(R.string.auth_error_api_message)
                        + errorMsg
            )
            .setCancelable(false)
            .setPositiveButtonText(R.string.auth_error_dissmiss)
            .setCustomListener(true)
            .build()
            .show(supportFragmentManager, UNKNOWN_AUTH_ERROR_TAG)
    }

    /**
     * Launches the "Privacy Settings" screen (aka "Data Consent") to ask the user for consent.
     */
    private fun launchPrivacySettings() {
        // Ask the signed-in user for consent
        val intent = Intent(this, PrivacySettingActivity::class.java)
        intent.putExtra("launch_mode", UserConsentLaunchMode.SIGNED_IN_USER_MISSING_CONSENT)
        // Request code 10 is what onActivityResult matches to recognise the consent screen's
        // result.
        startActivityForResult(intent, 10)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10) {
            // if consent failed, the user can no longer use the app
            if(resultCode != Activity.RESULT_OK || data == null || !data.getBooleanExtra("consent_successful", false)) {
                showExpiredTokenDialog()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.logDebug(TAG, "*** BaseActivity.onCreate")

        if (sActionBarHeight == 0) {
            val tv = TypedValue()
            if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
                // Converts the theme dimension to whole pixels for this screen. For example, 56dp
                // at density 2.0 becomes 112px.
                sActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }

        val decorView = window.decorView
        // getIdentifier returns 0 when the platform has no such id. findViewById then finds
        // nothing, and the placeholder View is used.
        actionBarView = decorView.findViewById(
            resources.getIdentifier("action_bar_container", "id", "android")
        ) ?: View(this)

        // These must be set before onStart, onResume and onPause, which read mDalnotixContext
        // without a null check.
        mDalnotixContext = AppServices.getInstance()
        mLibrary = mDalnotixContext.library
        mLibraryManager = mDalnotixContext.libraryManager
        mUserProfile = mDalnotixContext.apiSession
        // Each creation starts with an empty call set.
        mApiCallSet = HashSet()

        // check for Google Play Services
        checkPlayServices()
    }

    /**
     * Tries to use the built-in [GoogleApiAvailability] class to ensure Google Play Services is installed on the user's device.
     */
    private fun checkPlayServices() {
        // 1.  check availability of required Google Play Services
        val googleApiAvail = GoogleApiAvailability.getInstance()
        val availabilityResult = googleApiAvail.isGooglePlayServicesAvailable(applicationContext)
        // SUCCESS needs nothing. Otherwise a user-resolvable problem is handed to the Play
        // Services prompt, and any other problem is only logged to Crashlytics.
        if (availabilityResult != ConnectionResult.SUCCESS) {
            if (googleApiAvail.isUserResolvableError(availabilityResult)) {
                // resolvable problem, alert user via error dialog/notification
                googleApiAvail.makeGooglePlayServicesAvailable(this)
                    .addOnFailureListener(this, {onPlayServicesFailure(this, it)})
            } else {
                // not recoverable
                FirebaseCrashlytics.getInstance().log("Google Play Services could not be made available.")
            }
        }
    }

    /**
     * Called when Google Play Services could not be made available.
     *
     * @param activity - The BaseActivity used. In the case of this use, it's simply *this*.
     * @param exception - The exception that will be reported.
     */
    private fun onPlayServicesFailure(activity: BaseActivity, exception: Exception) {
        // not recoverable
        FirebaseCrashlytics.getInstance().log("Google Play Services could not be made available.")
        // close this activity
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar home button navigates to this activity's declared parent in the same
            // task instead of simply going back.
            NavUtils.navigateUpFromSameTask(this)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        LogUtils.logDebug(TAG, "*** BaseActivity.onStart")
        // When the app is not operational, the executor stays disabled here and the profile dialog
        // is shown. Its button reloads the profile and recreates the activity.
        if (DalnotixApplication.get(this).isOperational) {
            mUiThreadExecutor.setEnabled(true)
        } else {
            showNotOperationalDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        // The executor is enabled on every resume. Auth-error observing is added only when the app
        // is operational and shouldObserveAuthError agrees.
        mUiThreadExecutor.setEnabled(true)
        if (DalnotixApplication.get(this).isOperational && shouldObserveAuthError()) {
            mDalnotixContext.defaultProvider.registerAuthErrorObserver(this, mUiThreadExecutor)
        }
    }

    override fun onPause() {
        // Unregisters before disabling the executor. This runs on every pause, whether or not
        // onResume registered the observer.
        mDalnotixContext.defaultProvider.unregisterAuthErrorObserver(this)
        mUiThreadExecutor.setEnabled(false)
        super.onPause()
    }

    override fun onStop() {
        mUiThreadExecutor.setEnabled(false)
        // Cancels every registered call so their callbacks no longer reach a stopped activity.
        cancelRegisteredApiCalls()

        super.onStop()
    }

    private fun showNotOperationalDialog() {
        AlertDialogFragment.AlertDialogFragmentBuilder(this)
            .setMessage(R.string.auth_error_profile_corrupted)
            .setCancelable(false)
            .setPositiveButtonText(R.string.auth_error_dissmiss)
            .setCustomListener(true)
            .build()
            .show(supportFragmentManager, APP_NOT_OPERATIONAL_TAG)
    }

    override fun onPositiveClick(dialog: DialogInterface, whichButton: Int, tag: String) {
        // Any tag that handleAlert does not know is left unhandled here. Subclasses can call
        // handleAlert from their own listener and use its result.
        handleAlert(dialog, tag)
    }

    /**
     * Handle any AuthErrors notifications in the BaseActivity, if the [AlertDialogFragment] has been
     * setup to call it after onClick is notified by this class.
     *
     * @return `true` if we actually handled this alert, but false otherwise.
     */
    protected fun handleAlert(dialog: DialogInterface, tag: String): Boolean {
        when (tag) {
            // The device-limit and kill-switch dialogs only close. The user stays signed in on
            // this screen.
            DEVICE_LIMIT_EXCEEDED_TAG -> {
                dialog.dismiss()
            }
            DEVICE_BANNED_TAG,
            UNKNOWN_AUTH_ERROR_TAG,
            INVALID_EXPIRED_ACCESS_TOKEN_TAG,
            DEVICE_REMOTELY_DEREGISTERED_TAG,
            USER_TERMINATED_TAG,
            INVALID_USER_CREDENTIAL_TAG -> {
                dialog.dismiss()
                val error: String
                // A terminated user gets a specific logout reason. Every other tag in this group
                // gets the generic session-terminated reason.
                if (tag == USER_TERMINATED_TAG) {
                    error = getString(R.string.sso_error_message_username_not_in_csv)
                } else {
                    error = getString(R.string.sso_error_session_terminated)
                }

                errorLogout(error)
            }
            APP_NOT_OPERATIONAL_TAG -> {
                dialog.dismiss()
                // Reloads the user profile with these arguments and then recreates the activity.
                // The new instance's onStart checks isOperational again.
                DalnotixApplication.get(this).loadUserProfile(null, false)
                recreate()
            }
            KILL_SWITCH_TAG -> {
                dialog.dismiss()
            }
            else -> return false
        }

        return true
    }

    /**
     * Tints the action bar's overflow menu button.
     *
     * @param color the color of the menu button.
     */
    protected fun setOverflowMenuButtonColor(color: Int) {
        // The overflow button is located by its content description, which must match this string.
        val overflowDescription = getString(R.string.menu_overflow)

        val decorView = window.decorView as ViewGroup
        // The tint runs 500 ms later on the decor view's queue. If no matching view exists by
        // then, nothing is tinted.
        decorView.postDelayed({ tintOverflowIcon(decorView, overflowDescription, color) }, 500)
    }

    private fun tintOverflowIcon(decorView: ViewGroup, overflow: String, color: Int) {
        val outViews = ArrayList<View>()
        decorView.findViewsWithText(outViews, overflow, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        if (outViews.isEmpty()) return
        val overflowMenu = outViews[0] as ImageView
        val overflowDrawable = overflowMenu.drawable
        // SRC_ATOP paints the given colour only where the icon is opaque, so the icon's shape is
        // kept.
        overflowDrawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
    }
}
