package com.dalnotix.android

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.preference.DialogPreference
import androidx.preference.PreferenceViewHolder
import com.dalnotix.android.axis.R

/**
 * Custom [DialogPreference] whose logout option notifies an [OnLogoutClickListener] when clicked.
 */
class LogoutDialogPreference @JvmOverloads constructor(
            context: Context,
            attrs: AttributeSet,
    @AttrRes defStyleAttr: Int = 0
) : DialogPreference(context, attrs, defStyleAttr) {

    /**
     * Must be set through setClickListener before the logout option is tapped, or the lateinit
     * access throws.
     */
    private lateinit var clickListener: OnLogoutClickListener

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // The bound layout must contain a TextView with id logout_option; if it is missing, the
        // cast throws.
        val logoutOptionTextView = holder.findViewById(R.id.logout_option) as TextView
        logoutOptionTextView.setOnClickListener { view ->
            clickListener.onLogoutConfirmed()
        }
    }

    /**
     * User defined call back implementation for registering the click events on the [DialogPreference]
     */
    fun setClickListener(listener: OnLogoutClickListener) {
        // A later call replaces the earlier listener; only one is kept.
        this.clickListener = listener
    }

    /**
     * Passes the given flag on to the state of the [LogoutDialogPreference].
     */
    fun setEnabledState(isEnabled: Boolean) {
        this.isEnabled = isEnabled
        // The profile screen's change listener logs out when this key turns true.
        persistBoolean(isEnabled)
    }

    /**
     * An interface used to handle the click events on the [DialogPreference].
     */
    interface OnLogoutClickListener {
        /**
         * This method provides an event to perform any action where the user shows confirmation to logout of
         * the application
         */
        fun onLogoutConfirmed()
    }
}
