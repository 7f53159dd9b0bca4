package com.dalnotix.android

import android.content.Intent
import android.os.Bundle
import com.dalnotix.android.countDownTimer.TimerSharedPreference

/**
 * Base of the screens that need a signed-in user. Without one it hands over to LauncherActivity,
 * which routes to the sign-in screens. When the app comes back after being away longer than the
 * organisation's inactivity timeout (timer started by ApplicationObserver.onStop), it signs the
 * user out through LogoutActivity with logout_due_to_timeout, so the sign-in screen shows the
 * inactivity alert.
 */
open class LoggedInActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!DalnotixApplication.get(this).isReady) {
            startActivity(Intent(this, LauncherActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        val timer = TimerSharedPreference(this)
        if (!timer.isActive()) return
        val awayMillis = System.currentTimeMillis() - timer.activeSinceMillis()
        timer.clear()
        val timeout = OrgFeatureStore(this).loadOrgFeatures().first.inactivityTimeout
        if (timeout.isEnabled && awayMillis > timeout.durationInSeconds * 1000) {
            startActivity(Intent(this, LogoutActivity::class.java).putExtra("logout_due_to_timeout", true))
            finish()
        }
    }
}
