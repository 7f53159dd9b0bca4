/*
 * Shows the extra settings screen under a toolbar styled with the organisation brand. Its nested
 * preference fragment edits content-update checks and storing books on the SD card, and shows the
 * API endpoint. Choosing the update check ends the activity with a result asking the caller to
 * check for updates. The SD card setting can only be turned on when a writable external cache
 * directory exists. While the fragment is resumed, accepted changes are copied into the session's
 * PreferencesStore.
 */
package com.dalnotix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.utils.ExternalStorageUtils;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.axis.Brand;

import app.prefs.PreferencesStore;

import java.io.File;

public class MoreSettingsActivity extends LoggedInActivity {

    private Toolbar toolbar;

    // Axis
    private Brand brand;

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    /**
     * Sets RESULT_OK with "checkForUpdate" set to true for the caller, then closes through
     * super.finish.
     */
    public void finishWithUpdateCheck() {
        Intent intent = new Intent();
        intent.putExtra("checkForUpdate", true);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    public static class MoreSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

        private boolean onCheckUpdateClicked(@NonNull Preference preference) {
            ((MoreSettingsActivity) requireActivity()).finishWithUpdateCheck();
            // The activity finishes before this returns. Returning false leaves the click
            // unhandled from the Preference's point of view.
            return false;
        }

        /**
         * Turning the option on needs basePath to be writable; if it is not, a toast explains and
         * false rejects the change, so the box stays unchecked. Turning it off is always accepted.
         */
        private boolean onStoreBooksOnSdCardChanged(final File basePath, @NonNull Preference preference, final Object newValue) {
            final boolean writable;
            if (Boolean.TRUE.equals(newValue)) {
                writable = ExternalStorageUtils.isWritableDirectory(basePath);
                if (!writable)
                    Toast.makeText(getActivity(),
                        R.string.pref_store_books_on_sd_card_validation_error, Toast.LENGTH_LONG)
                        .show();
            } else
                writable = true;

            return writable;
        }

        /**
         * Used when the device has no external cache directory, so every change is rejected. The
         * toast appears only for the first attempt after each resume: three taps show one toast,
         * because onResume resets the counter to 0.
         */
        private boolean onSdCardUnavailable(@NonNull Preference preference, final Object newValue) {
            if (++sdCardToastCount == 1)
                Toast.makeText(getActivity(), R.string.error_no_sd_card_slot, Toast.LENGTH_LONG)
                        .show();
            return false;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final AppServices appServices = AppServices.getInstance();
            settings = appServices.getApiSession().getPreferencesStore();

            final Preference checkContentUpdate =
                findPreference("pref_key_check_content_update");
            checkContentUpdate.setOnPreferenceClickListener(this::onCheckUpdateClicked);

            final CheckBoxPreference storeBooksOnSdCard =
                (CheckBoxPreference) findPreference("pref_key_store_books_on_sd_card");

            final @Nullable File basePath = ExternalStorageUtils
                    .findExternalCacheDir(requireActivity());
            // The listener is chosen once, depending on whether an external cache directory was
            // found when the fragment was created.
            if (basePath == null)
                storeBooksOnSdCard.setOnPreferenceChangeListener(this::onSdCardUnavailable);
            else
                storeBooksOnSdCard.setOnPreferenceChangeListener((preference, newValue) ->
                        onStoreBooksOnSdCardChanged(basePath, preference, newValue));

            final CheckBoxPreference showPublishInfo =
                    (CheckBoxPreference) findPreference("pref_key_show_publish_info");
            // The publish-info checkbox is taken off the screen, so users cannot change it here.
            getPreferenceScreen().removePreference(showPublishInfo);

            final Preference apiEndpoint = findPreference("pref_api_endpoint");
            // Shows the API endpoint in use as a read-only summary.
            apiEndpoint.setSummary(appServices.getApiContext()
                    .getEndpoint().apiEndpoint.toString());
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
            sdCardToastCount = 0;
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only changes that passed the change listeners are stored, so the SD card value saved
            // here has already been validated. It is also set as a Crashlytics custom key for
            // crash reports.
            if ("pref_key_store_books_on_sd_card".equals(key)) {
                final boolean storeBooksOnSdCard = sharedPreferences.getBoolean(key,
                        settings.getStoreBooksOnSdCard());
                settings.setStoreBooksOnSdCard(storeBooksOnSdCard);
                FirebaseCrashlytics.getInstance().setCustomKey("store_books_on_sd_card",
                        storeBooksOnSdCard);
            }
            else if("pref_key_show_publish_info".equals(key))
                settings.setShowPublishInfo(
                        sharedPreferences.getBoolean(key, settings.getShowPublishInfo()));
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.more_preferences);
        }

        private PreferencesStore settings;
        private int sdCardToastCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock to portrait when the portrait_only resource is set
        if(getResources().getBoolean(R.bool.portrait_only)){
            // On layouts flagged portrait_only, rotation still follows the sensor but stays in the
            // two portrait orientations.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.activity_more_settings);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        brand = DalnotixApplication.get(this).getAxisManager().getAxis().brand;
        if(brand!=null){
            OrgUtils.styleToolbar(brand, toolbar);
        }

        toolbar.setTitle(getString(R.string.more_settings));
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The toolbar is styled again on each resume, so a brand loaded in onCreate is applied
        // once more when the screen returns.
        if (brand != null) {
            OrgUtils.styleToolbar(brand, toolbar);
        }
    }
}
