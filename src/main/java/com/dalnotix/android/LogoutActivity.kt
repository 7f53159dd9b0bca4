package com.dalnotix.android

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.databinding.ActivityLogoutBinding
import com.dalnotix.android.axis.SSOLoginWebViewActivity

/**
 * Leaves the session: picks the next entry screen from the intent extras, then starts it in a
 * fresh task once logout completes.
 */
class LogoutActivity : BaseActivity() {
    private lateinit var binding: ActivityLogoutBinding
    private lateinit var application: DalnotixApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLogoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        application = DalnotixApplication.get(this)

        performLogout()
    }

    private fun performLogout() {
        val fromError = intent.getBooleanExtra("com.dalnotix.android.ERROR_LOGOUT", false)
        val errorReason = intent.getStringExtra("com.dalnotix.android.ERROR_LOGOUT_REASON")
        var loginIntent: Intent? = null

        if (fromError) {
            // start the new login flow
            val site = application.axisManager.axis.site
            if (!TextUtils.isEmpty(site?.identityProviderId)) {
                // For SSO, let the login flow know that we are here because of a
                // session logout error
                loginIntent = SSOLoginWebViewActivity.returnSSOErrorIntent(this, errorReason ?: "")
            }
            // Falls back to the plain login screen when the site is null or has no identity
            // provider id.
            if (loginIntent == null) {
                loginIntent = Intent(this, LoginActivity::class.java)
            }
        } else {
            // we dispatched to this from an intentionally-logged-out-initiated path;
            // start the normal app entry flow
            loginIntent = Intent(this, LauncherActivity::class.java)
            // Only a true timeout flag is forwarded; a missing extra counts as false.
            if (intent.getBooleanExtra("logout_due_to_timeout", false)) {
                loginIntent.putExtra("logout_due_to_timeout", true)
            }
        }

        // Start the entry point in a new task, clearing the out-going one
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)

        // While a logout is already running, the next screen starts at once so a second logout is
        // not begun.
        if (application.loggingOut) {
            // another logout is already in flight
            startActivity(loginIntent)
            finish()
        } else {
            // finish() in the callback of logout
            application.logout(fromError, this) {
                startActivity(loginIntent)
                finish()
            }
        }
    }
}
