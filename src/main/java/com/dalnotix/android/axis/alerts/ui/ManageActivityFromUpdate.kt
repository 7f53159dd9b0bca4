/*
 * Activity result contract that opens ManagerActivity with an Update as an extra and reports
 * whether the caller should refresh its updates.
 */
package com.dalnotix.android.axis.alerts.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.alerts.Update

class ManageActivityFromUpdate : ActivityResultContract<Update, Boolean?>() {
    override fun createIntent(context: Context, input: Update): Intent =
        Intent(context, ManagerActivity::class.java).apply {
            putExtra("com.dalnotix.android.axis.ALERT_DATA", input)
        }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean? {
        // The result is true only for RESULT_OK with extras whose refresh flag is true. getBoolean
        // gives false when the key is absent, so this never returns null.
        return if (resultCode == Activity.RESULT_OK && intent != null && intent.extras != null) {
            intent.extras!!.getBoolean("com.dalnotix.android.axis.REFRESH_UPDATES")
        } else {
            false
        }
    }

}
