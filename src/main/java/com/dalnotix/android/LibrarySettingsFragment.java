/*
 * Shows and saves the library view settings: the sort order, whether only downloaded titles
 * appear, grid or list layout, and which languages to filter by. The layout's own
 * SharedPreferences act as the UI model. While the screen is resumed, each change to them is
 * copied into the session's PreferencesStore and logged as an analytics event. The language filter
 * is stored as a JSON string set and edited in LanguageActivity, whose result replaces it. The
 * language row is only shown when the library has more than one language.
 */
package com.dalnotix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import app.library.LocaleStringComparator;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.utils.LanguageNames;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.view.CellViewPreference;
import com.dalnotix.android.view.LanguagePreference;

import app.prefs.PreferencesStore;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LibrarySettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = LibrarySettingsFragment.class.getCanonicalName();

	private LanguagePreference languagePreference;

	private ListPreference sortPreference;

	private Library library;
	private PreferencesStore librarySettings;
	private Type stringSetType;
	private Gson gson;
	private Comparator languageComparator;

	/**
	 * Builds the language row's summary from the stored JSON set. filterPrefs must parse to a set,
	 * which onCreate ensures by seeding a default. The ALL_LANGUAGES marker wins over any other
	 * codes and gives the single "all" label. Otherwise each code is turned into a display name,
	 * sorted with the locale comparator and joined with ", ". For example, a set of two codes
	 * gives "NameA, NameB" in comparator order, whatever order the set held them in.
	 */
	private String getLanguageSummary(String filterPrefs) {
		Set<String> preferenceLanguages = this.gson.fromJson(filterPrefs, stringSetType);
		List<String> values = new ArrayList<String>();
		if(preferenceLanguages.contains(Library.ALL_LANGUAGES)) {
			return getString(R.string.all_language_option);
		}
		for(String languageCode : preferenceLanguages) {
			values.add(LanguageNames.formatLanguageName(languageCode));
		}
		Collections.sort(values, this.languageComparator);
		return TextUtils.join(", ", values);
	}

	/**
	 * value must be one of the ListPreference's entry values. Its index selects that entry and
	 * also picks the human-readable label returned for the summary.
	 */
	private String findSortOrderIndex(String value) {
		// Finding the index of the value corresponding to the key and using to derive the title
		int newValueIdx = sortPreference.findIndexOfValue(value);
		sortPreference.setValueIndex(newValueIdx);
		return sortPreference.getEntries()[newValueIdx].toString();
	}
			
	/**
	 * Returning false rejects a non-String value, so nothing is persisted. Returning true lets the
	 * preference store the key, which then reaches onSharedPreferenceChanged under
	 * "pref_key_sort_order".
	 */
	private boolean onSortOrderChanged(Preference preference, Object newValue) {
		if (!(newValue instanceof String)) {
			return false;
		}
		String key = (String) newValue;
		sortPreference.setSummary(findSortOrderIndex(key));
		return true;
	}

	private boolean openLanguageFilter(Preference preference) {
		Intent intent = new Intent(getActivity(), LanguageActivity.class);
		// Request code 1 is the one onActivityResult checks for to accept the chosen languages.
		startActivityForResult(intent, 1);
		return true;
	}

	/**
	 * The field keeps the LanguagePreference even while it is detached, so it can be added back
	 * later. With zero or one language the filter is hidden. Otherwise it is re-added only when
	 * the category does not already hold it, so it never appears twice.
	 */
	private void updateLanguageVisibility() {
		PreferenceCategory category = (PreferenceCategory) findPreference("pref_key_library_view");
	    if (library.getLanguageCount() <= 1) {
	    	category.removePreference(languagePreference);
	    }
	    else {
	    	if (category.findPreference("pref_key_filter_language") == null)
	    		category.addPreference(languagePreference);
	    }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// The extra holds the JSON string set built by LanguageActivity. It is stored as is
			// and parsed again for the summary.
			String returnedFilteredLanguage = data.getStringExtra("returnedFilteredLanguage");
			librarySettings.setFilterLanguageArray(returnedFilteredLanguage);
			languagePreference.setSummary(getLanguageSummary(returnedFilteredLanguage));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate builds the preference tree through onCreatePreferences, so every
		// findPreference lookup below depends on it running first.
		super.onCreate(savedInstanceState);
		AppServices appServices = AppServices.getInstance();
		library = appServices.getLibrary();
		librarySettings = appServices.getApiSession().getPreferencesStore();
		stringSetType = new TypeToken<Set<String>>() {}.getType();
		gson = new Gson();

		languageComparator = new LocaleStringComparator();

		sortPreference = (ListPreference) findPreference("pref_key_sort_order");
		// Derive the keys from the stored serialized string and show the matching entry as summary
		String librarySortFilterKeyString = librarySettings.getLibraryTitleSortKey().getKey();
		String initialSortPrefString = findSortOrderIndex(librarySortFilterKeyString);
		sortPreference.setSummary(initialSortPrefString);

		sortPreference.setOnPreferenceChangeListener((preference, newValue) -> onSortOrderChanged(preference, newValue));

		TwoStatePreference showDownloadedTitles = (TwoStatePreference) findPreference("pref_key_show_downloaded_titles");
		showDownloadedTitles.setChecked(librarySettings.getShowDownloadedTitles());

		languagePreference = (LanguagePreference) findPreference("pref_key_filter_language");

		// On first use nothing is stored, so the filter is seeded with a one-element set holding
		// the ALL_LANGUAGES marker. This makes the summary show "all" and keeps getLanguageSummary
		// from parsing a missing value.
		if(librarySettings.getFilterLanguageArray() == null) {
			LanguageItem allLanguage = new LanguageItem(Library.ALL_LANGUAGES, getString(R.string.all_language_option));
			Set<String> languageStrings = new HashSet<String>();
			languageStrings.add(allLanguage.languageCode);
			librarySettings.setFilterLanguageArray(gson.toJson(languageStrings));
		}
		languagePreference.setSummary(getLanguageSummary(librarySettings.getFilterLanguageArray()));
		languagePreference.setOnPreferenceClickListener(this::openLanguageFilter);

	    this.updateLanguageVisibility();

		CellViewPreference gridDisplay = (CellViewPreference) findPreference("pref_key_grid_display");
		gridDisplay.setChecked(librarySettings.getShowTitlesAsGrid());
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener is attached only between onResume and onPause, so changes made while this
		// screen is in the background are not copied or logged.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
    public void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key would throw inside the string switch below, so it is dropped.
        if (key == null) return;

        DalnotixApplication application = DalnotixApplication.get(requireContext());

        switch (key) {
            case "pref_key_show_downloaded_titles":
                // Each branch first writes the new value into PreferencesStore and then logs the
                // value it now holds. The fallback default is the store's current value, so a
                // missing entry leaves the setting unchanged.
                librarySettings.setShowDownloadedTitles(sharedPreferences.getBoolean(key, librarySettings.getShowDownloadedTitles()));
                application.logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(requireContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.DOWNLOAD_MODE.getLookupKey(), librarySettings.getShowDownloadedTitles() ? "ON" : "OFF"));
                break;
            case "pref_key_sort_order":
                // The stored string is mapped back to a SortField2 through fromKey, and the
                // analytics event records that key.
                librarySettings.setLibraryTitleSortKey(Library.SortField2.fromKey(sharedPreferences.getString(key, librarySettings.getLibraryTitleSortKey().getKey())));
                application.logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(requireContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.SORT_BY.getLookupKey(), librarySettings.getLibraryTitleSortKey().getKey()));
                break;
            case "pref_key_grid_display":
                LogUtils.logDebug(TAG, "Show as Grid shared pref = " + sharedPreferences.getBoolean(key, false));
                librarySettings.setShowTitlesAsGrid(sharedPreferences.getBoolean(key, librarySettings.getShowTitlesAsGrid()));
                application.logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(requireContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.LAYOUT_CHANGED.getLookupKey(), librarySettings.getShowTitlesAsGrid() ? "Grid" : "List"));
                break;
        }
    }
	
	@Override
	public void onStop() {
		((BaseActivity) this.requireActivity()).cancelRegisteredApiCalls();
		super.onStop();
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This code removes divider line in Preference screen
        setDivider(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // A zero height together with the transparent drawable hides the gaps between rows as well
        // as the lines.
        setDividerHeight(0);
    }

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.library_preferences);
	}
}
