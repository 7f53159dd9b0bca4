/*
 * Runs the profile and settings screen as a preference list loaded from R.xml.preferences.
 * onCreate resolves the application, AppServices, the preferences store and the org-feature
 * LiveData, and onViewCreated uses them to fill the account header, wire click handlers and remove
 * entries that do not apply. Org features, consent and language are observed as LiveData tied to
 * the view lifecycle. Between onResume and onPause a shared-preference listener copies
 * content-update settings into PreferencesStore and Crashlytics keys, and it treats a true
 * deregister flag as the signal to log out. A language picked in LanguagePreferenceActivity is
 * written to the shared view model, whose observer then rewrites the language entry.
 */
package com.dalnotix.android

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dalnotix.android.axis.AboutAxisActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.AppEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.viewmodel.UserProfileViewModel
import com.dalnotix.android.languagePreference.LanguagePreferenceActivity
import com.dalnotix.android.utils.BrowserUtils
import com.dalnotix.api.Endpoint
import com.dalnotix.s9object.Account
import app.library.ContentUpdateScheduler
import app.prefs.PreferencesStore
import java.util.Locale

class ProfileFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener,
    LogoutDialogPreference.OnLogoutClickListener {
    private lateinit var application: DalnotixApplication
    private lateinit var dalnotixContext: AppServices
    private lateinit var orgFeaturesLiveData: OrgFeaturesLiveData
    private lateinit var optionDialogPreference: Preference

    private var account: Account? = null
    private lateinit var prefs: PreferencesStore

    /**
     * Kept so onPause can dismiss a dialog that is still open and drop the reference before the
     * fragment leaves the foreground.
     */
    private var activeDialog: ChangePasswordDialog? = null
    /**
     * Scoped to the host activity, so the language, connectivity and consent values are shared
     * with other fragments of that activity.
     */
    private val viewModel: UserProfileViewModel by activityViewModels()

    /**
     * Registered as a property initializer because the Activity Result API needs launchers
     * registered before the fragment is created. Only a RESULT_OK result that carries a
     * selectedLanguage extra updates the view model, and that update fires the language observer
     * set up in observeOrgFeatures.
     */
    private val languageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getStringExtra("selectedLanguage")?.let { language ->
                viewModel.userSelectedLanguage.value = language
            }
        }
    }

    /**
     * Bound to the change-password entry. It opens a ChangePasswordDialog through
     * showDeregisterDialog, and returning false lets the preference's default click handling
     * continue.
     */
    private fun onChangePasswordClicked(preference: Preference): Boolean {
        showDeregisterDialog()
        return false
    }

    private fun onRateUsClicked(preference: Preference): Boolean {
        // Builds the store listing URL from this app's own package name and pins the intent to the
        // Play Store package. If that app is missing, startActivity throws
        // ActivityNotFoundException, which the catch turns into a long toast.
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=${requireContext().packageName}")
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            `package` = "com.android.vending"
        }
        try {
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(context, R.string.play_store_launch_failed, Toast.LENGTH_LONG).show()
        }
        return false
    }

    private fun onFeatureOverrideClicked(preference: Preference): Boolean {
        val intent = Intent(activity, OrgFeatureOverrideSettingsActivity::class.java)
        activity?.startActivity(intent)
        return false
    }

    private fun onNotificationClicked(preference: Preference): Boolean {
        val intent = Intent(activity, NotificationSettingsActivity::class.java)
        activity?.startActivity(intent)
        return false
    }

    private fun onMoreSettingsClicked(preference: Preference): Boolean {
        val intent = Intent(activity, MoreSettingsActivity::class.java)
        // Started through the host activity with request code 1, so the result goes to the
        // activity's onActivityResult and not to this fragment.
        requireActivity().startActivityForResult(intent, 1)
        return false
    }

    private fun showDeregisterDialog() {
        activeDialog = ChangePasswordDialog()
        activeDialog?.show(parentFragmentManager, "")
    }

    private fun setupDeregisterPreference() {
        // The non-null assertion requires this key in the XML. The cast that follows also requires
        // that entry to be a LogoutDialogPreference, or it throws.
        optionDialogPreference = findPreference<Preference>("pref_key_deregister_device")!!
        (optionDialogPreference as LogoutDialogPreference).setClickListener(this)
        // The summary tells the user whether logging out keeps or deletes downloaded content,
        // following the application's retain setting.
        if (application.isRetainContentOnLogout()) {
            optionDialogPreference.summary = resources.getString(R.string.alert_deregister_summary)
        } else {
            optionDialogPreference.summary = resources.getString(R.string.alert_deregister_summary_delete_content)
        }
    }

    private fun setupPrivacyPolicy() {
        findPreference<Preference>("pref_key_privacy_policy")?.setOnPreferenceClickListener { onPrivacyPolicyClicked(it) }
    }

    private fun onPrivacyPolicyClicked(preference: Preference): Boolean {
        BrowserUtils.openPrivacyPolicy(requireActivity())
        return false
    }

    private fun setupPrivacySetting() {
        findPreference<Preference>("pref_key_change_privacy_setting")?.setOnPreferenceClickListener { onPrivacySettingClicked(it) }
    }

    private fun onPrivacySettingClicked(preference: Preference): Boolean {
        application.logAnalyticsEvent(EventTypes.APP_EVENT, AppEvents.PRIVACY_SETTINGS.lookupKey)
        val intent = Intent(activity, PrivacySettingActivity::class.java)
        activity?.startActivity(intent)
        return false
    }

    private fun setupAboutAxis() {
        findPreference<Preference>("pref_key_about_axis")?.setTitle(resources.getString(R.string.about_dalnotix))
        val aboutActivityIntent = Intent(activity, AboutAxisActivity::class.java)
        findPreference<Preference>("pref_key_about_axis")?.setOnPreferenceClickListener { onAboutAxisClicked(aboutActivityIntent, it) }
    }

    private fun onAboutAxisClicked(
        aboutActivityIntent: Intent, preference: Preference
    ): Boolean {
        requireActivity().startActivity(aboutActivityIntent)
        return false
    }


    private fun observeOrgFeatures() {
        orgFeaturesLiveData.observe(viewLifecycleOwner) { orgFeatures ->
            if (orgFeatures?.isFeatureEnabled("enableLanguagePreference") == true) {
                val languagePreference = findPreference<Preference>("pref_key_language")

                // Inside the org-features observer, and only when the language feature is on. The
                // title shows the language in its own name, for example "français" for tag "fr",
                // while the summary names it in the first system locale, for example "French" on
                // an English device.
                viewModel.userSelectedLanguage.observe(viewLifecycleOwner) {
                    val selectedLanguage = Locale.forLanguageTag(it)
                    // Falls back to the selected language when no first locale is available
                    val systemLocale = androidx.core.app.LocaleManagerCompat.getSystemLocales(requireContext())
                    // get(0) gives null when the system locale list is empty, so the summary is
                    // then written in the selected language itself.
                    val locale = systemLocale.get(0) ?: selectedLanguage
                    languagePreference?.setTitle(selectedLanguage.getDisplayLanguage(selectedLanguage))
                    languagePreference?.setSummary(
                        selectedLanguage.getDisplayName(locale)
                    )
                }
                val languageIntent = Intent(activity, LanguagePreferenceActivity::class.java)
                languagePreference?.setOnPreferenceClickListener {
                    onLanguageClicked(languageIntent, it)
                }
            } else {
                // With the feature off or the features value null, the whole language category is
                // taken off the screen.
                val category = findPreference<Preference>("pref_key_language_category")
                category?.let {
                    preferenceScreen.removePreference(it)
                }
            }
        }
    }

    private fun onLanguageClicked(
        languageIntent: Intent, preference: Preference
    ): Boolean {
        application.logAnalyticsEvent(
            EventTypes.APP_EVENT, AppEvents.PREFERRED_LANGUAGE.lookupKey
        )
        // The picker opens only when connectivity is known to be true. A false or unset value does
        // nothing and shows no message.
        if (viewModel.internetConnection.value == true) {
            languageLauncher.launch(languageIntent)
        }
        return false
    }

    private fun setupWhatsNew() {
        findPreference<Preference>("pref_key_whats_new")?.setTitle(resources.getString(R.string.whats_new))
        val whatsNewIntent = Intent(activity, WhatsNewActivity::class.java)
        findPreference<Preference>("pref_key_whats_new")?.setOnPreferenceClickListener { onWhatsNewClicked(whatsNewIntent, it) }
    }

    private fun onWhatsNewClicked(
        whatsNewIntent: Intent, preference: Preference
    ): Boolean {
        // Offline, or with connectivity still unknown, shows the error toast first. Online, the
        // screen opens directly on the release endpoint, and on any other endpoint it opens only
        // if isWhatsNewAvailable returns true.
        if (viewModel.internetConnection.value != true) {
            showErrorMessage()
        } else if (isReleaseEndpoint()) {
            requireActivity().startActivity(whatsNewIntent)
        } else if (isWhatsNewAvailable()) {
            requireActivity().startActivity(whatsNewIntent)
        }
        return false
    }

    private fun isWhatsNewAvailable(): Boolean {
        return false
    }

    private fun isReleaseEndpoint(): Boolean {
        // Any null along the provider, store or context chain makes the endpoint null, so the
        // result is false.
        val contextStore = dalnotixContext.defaultProvider.apiContextStore
        val endpoint = contextStore?.apiContext?.endpoint
        return endpoint == Endpoint.RELEASE_ENDPOINT
    }

    private fun showErrorMessage() {
        val activity = activity
        // The toast is shown only while the fragment is attached and at least RESUMED, so clicks
        // handled during a lifecycle transition do not show it.
        if (activity != null && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            Toast.makeText(
                activity, resources.getString(R.string.common_error_message), Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun setupConsentPreference(account: PreferenceCategory) {
        val consentPreference = findPreference<Preference>("pref_key_change_privacy_setting")
        consentPreference?.let { preference ->
            account.removePreference(preference)
            viewModel.userConsentEnabled.observe(viewLifecycleOwner) { userConsentEnabled ->
                if (userConsentEnabled!!) {
                    account.addPreference(preference)
                } else {
                    account.removePreference(preference)
                }
            }
        }
    }

    private fun bindAccount() {
        val profile = findPreference<Preference>("pref_key_profile")!!

        // Cached in the account field. First and last name form the title and the email forms the
        // summary.
        account = dalnotixContext.getApiContext()?.account
        profile.setTitle("${account?.firstName} ${account?.lastName}")
        profile.setSummary(account?.email)
    }

    fun navigateToLogout() {
        val intent = Intent(activity, LogoutActivity::class.java)
        // CLEAR_TASK together with NEW_TASK starts LogoutActivity in a fresh task and clears the
        // current back stack. Finishing the host also ends this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        requireActivity().finish()
    }

    override fun onLogoutConfirmed() {
        // Called back by LogoutDialogPreference through setClickListener. Its confirm dialog is
        // shown keyed to the deregister preference with this fragment as its target.
        val dialog = LogoutDialogPreferenceFragment.newInstance("pref_key_deregister_device")
        dialog.setTargetFragment(this, 0)
        dialog.show(parentFragmentManager, null)
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        // LogoutDialogPreference gets no default preference dialog
        if (preference is LogoutDialogPreference) {
            return
        }
        super.onDisplayPreferenceDialog(preference)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        application = DalnotixApplication.get(requireContext())
        dalnotixContext = AppServices.getInstance()
        prefs = dalnotixContext.apiSession.preferencesStore
        orgFeaturesLiveData = OrgFeaturesLiveData.get(requireContext())
    }

    /**
     * nextAnim is ignored. Entering always slides in with bottom_to_top, and leaving always fades
     * out.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (enter) {
            AnimationUtils.loadAnimation(context, R.anim.bottom_to_top)
        } else {
            AnimationUtils.loadAnimation(context, R.anim.activity_fadeout)
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with registration in onResume, so shared-preference changes are handled only
        // while the screen is in the foreground.
        activeDialog?.dismiss()
        activeDialog = null
        preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Registered before the deregister flag is reset below. If both calls reach the same
        // store, the reset write comes back here as false, which the listener ignores.
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        val isDeregisterClicked = sharedPreferences.getBoolean("pref_key_deregister_device", false)
        if (isDeregisterClicked) {
            // Clears a true flag left from an earlier logout attempt so that a later true is read
            // as a new request.
            sharedPreferences.edit().putBoolean("pref_key_deregister_device", false).apply()
        }
        // Expects the host to be a MainActivity, because a different non-null host makes the cast
        // throw.
        if (activity != null) {
            (activity as MainActivity?)?.fetchAllNotifications()
        }
        // Refreshes the saved language for the current account's s9id, which is null when no
        // account is in the API context.
        viewModel.getUserSelectedLanguage(dalnotixContext.getApiContext()?.account?.s9id)
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences, key: String?
    ) {
        // Sync targets are keyed by preference key, and a null key carries nothing to sync, so it
        // is ignored.
        if (key == null) return
        when (key) {
            "pref_key_content_update_auto_check" -> {
                // Falls back to the store's current value when the key is absent, then copies the
                // result into PreferencesStore and a Crashlytics custom key.
                val newValue = sharedPreferences.getBoolean(
                    key, prefs.getContentUpdateAutoCheck()
                )
                prefs.setContentUpdateAutoCheck(newValue)
                FirebaseCrashlytics.getInstance()
                    .setCustomKey("content_update_auto_check", newValue)
            }

            "pref_key_content_update_auto_check_frequency" -> {
                // The list preference saves the frequency as a string, so "24" becomes 24 here. A
                // missing value throws at the non-null assertion, and a non-numeric string throws
                // NumberFormatException.
                val newValue = sharedPreferences.getString(
                    key, prefs.getContentUpdateAutoCheckFrequency().toString()
                )!!.toInt()
                prefs.setContentUpdateAutoCheckFrequency(newValue)
                FirebaseCrashlytics.getInstance()
                    .setCustomKey("content_update_auto_check_frequency", newValue)
            }

            "pref_key_content_update_auto_download" -> {
                val newValue = sharedPreferences.getBoolean(
                    key, prefs.getContentUpdateAutoDownload()
                )
                prefs.setContentUpdateAutoDownload(newValue)
                FirebaseCrashlytics.getInstance()
                    .setCustomKey("content_update_auto_download", newValue)
            }

            "pref_key_deregister_device" -> {
                val deregisterClicked = sharedPreferences.getBoolean(key, false)
                // Only a true flag acts. The scheduled content-update check is cancelled when
                // auto-check is on, and then the app moves to logout.
                if (deregisterClicked) {
                    if (sharedPreferences.getBoolean(
                            "pref_key_content_update_auto_check",
                            prefs.getContentUpdateAutoCheck()
                        )
                    ) {
                        ContentUpdateScheduler().cancel(requireContext())
                    }
                    navigateToLogout()
                }
            }
        }
    }

    override fun onStop() {
        (activity as BaseActivity?)?.cancelRegisteredApiCalls()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreate has filled the lateinit fields these setup calls read.
        bindAccount()
        setupDeregisterPreference()
        // The account-settings category, used as the parent for removing change-password and for
        // the consent entry.
        val profile = findPreference<Preference>("pref_key_account_settings")

        val changePassword = findPreference<Preference>("pref_key_change_password")
        if (changePassword != null) {
            changePassword.setOnPreferenceClickListener { onChangePasswordClicked(it) }

            // The non-null assertion requires a loaded axis with a site. When the site has an
            // identityProviderId, the change-password entry is removed from the account category.
            val site = application.getAxisManager().axis?.site!!
            if (site.identityProviderId != null) {
                (profile as PreferenceCategory).removePreference(changePassword)
            }
        }

        findPreference<Preference>("pref_key_rate_us")?.setOnPreferenceClickListener { onRateUsClicked(it) }
        setupAboutAxis()

        setupWhatsNew()
        setupPrivacyPolicy()
        setupPrivacySetting()

        findPreference<Preference>("pref_key_feature_override")?.setOnPreferenceClickListener { onFeatureOverrideClicked(it) }
        findPreference<Preference>("pref_key_notification")?.setOnPreferenceClickListener { onNotificationClicked(it) }

        findPreference<Preference>("pref_key_more_settings")?.setOnPreferenceClickListener { onMoreSettingsClicked(it) }
        // The developer and content-update setting entries are always removed from this screen.
        findPreference<Preference>("pref_key_developer")?.let { preferenceScreen.removePreference(it) }
        setupConsentPreference(profile as PreferenceCategory)
        findPreference<Preference>("pref_key_content_update_setting")?.let { preferenceScreen.removePreference(it) }

        // Called last because the observer edits or removes the language entries that the earlier
        // setup leaves in place.
        observeOrgFeatures()
    }

    companion object
}
