/*
 * Dialog fragment for LogoutDialogPreference. newInstance stores the preference key under "key",
 * the argument the base class reads to find its preference. On a positive close it enables that
 * preference.
 */
package com.dalnotix.android

import android.os.Bundle
import androidx.preference.PreferenceDialogFragmentCompat

class LogoutDialogPreferenceFragment : PreferenceDialogFragmentCompat() {

    /**
     * Cancel or a negative answer changes nothing, and a preference of any other type is ignored.
     */
    public override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val theRealPref = preference
            if (theRealPref is LogoutDialogPreference) {
                theRealPref.setEnabledState(true)
            }
        }
    }

    companion object {

        fun newInstance(key: String?): LogoutDialogPreferenceFragment {
            val fragment = LogoutDialogPreferenceFragment()
            val b = Bundle(1)
            b.putString("key", key)
            fragment.arguments = b
            return fragment
        }
    }
}
