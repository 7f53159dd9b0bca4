/*
 * Shows two notification switches whose visibility follows the shared view model and whose checked
 * state comes from, and is written back to, the application's local notification data source.
 * Preferences are inflated from XML first, and then once the view exists the application is looked
 * up and each switch is bound.
 */
package com.dalnotix.android

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.viewmodel.NotificationSettingsViewModel

class NotificationSettingsFragment : PreferenceFragmentCompat() {
    /**
     * Scoped to the host activity, so this is the instance the activity built with its factory.
     */
    val viewModel: NotificationSettingsViewModel by activityViewModels()

    private lateinit var application: DalnotixApplication

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.notification_settings_preference, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before bindPreferences, which reads the local data source through it.
        application = DalnotixApplication.get(requireContext())
        bindPreferences()
    }

    /**
     * Initializes preference with initial values and sets up the
     * "change" listener to take action when preferences are modified.
     */
    private fun bindPreferences() {
        val remoteSignOffPreference = findPreference<SwitchPreference>(
            "pref_key_notification_remote_trainer_sign_off"
        )
        // Observed with the view lifecycle, so updates stop when the view is destroyed; a null
        // emission throws at the non-null assertion.
        viewModel.remoteSignOffEnabled.observe(viewLifecycleOwner) { enabled ->
            remoteSignOffPreference?.isVisible = enabled!!
        }
        // obtain locally cached value
        remoteSignOffPreference?.isChecked = application.localNotificationsDataSource.remoteSignOffLocalNotificationsFlag
        // The same pattern is repeated for the course-assigned switch below.
        remoteSignOffPreference?.setOnPreferenceChangeListener(::onRemoteSignOffChanged)

        val courseAssignedPreference = findPreference<SwitchPreference>(
            "pref_key_notification_course_assigned"
        )
        viewModel.courseAssignedEnabled.observe(viewLifecycleOwner) { enabled ->
            courseAssignedPreference?.isVisible = enabled!!
        }
        // obtain locally cached value
        courseAssignedPreference?.isChecked = application.localNotificationsDataSource.courseAssignedLocalNotificationsFlag
        courseAssignedPreference?.setOnPreferenceChangeListener(::onCourseAssignedChanged)
    }

    private fun onRemoteSignOffChanged(preference: Preference, newValue: Any): Boolean {
        // A SwitchPreference reports its new state as a Boolean, so the cast holds for these
        // switches.
        val newBooleanValue = newValue as Boolean

        application.localNotificationsDataSource.updateRemoteSignOffLocalNotificationsFlag(newBooleanValue)

        // Returning true lets the switch take the new value after the flag is stored.
        return true
    }

    private fun onCourseAssignedChanged(preference: Preference, newValue: Any): Boolean {
        val newBooleanValue = newValue as Boolean

        application.localNotificationsDataSource.updateCourseAssignedLocalNotificationsFlag(newBooleanValue)

        return true
    }

    companion object
}
