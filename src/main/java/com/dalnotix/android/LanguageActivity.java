/*
 * Lets the user choose which library languages to filter by; the first list entry is an "all
 * languages" option that excludes individual choices. onResume reads the selected codes as JSON
 * from the PreferencesStore and rebuilds the items from the library's languages; onPause writes
 * the set back, and finish returns it as JSON in the result intent. The item click handler keeps
 * the code set and each item's selected flag in step, falls back to the all option when the set
 * empties, and logs the chosen display names to analytics.
 */
package com.dalnotix.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import app.prefs.PreferencesStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.utils.LanguageNames;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.axis.Brand;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LanguageActivity extends LoggedInActivity {

    /**
     * Language codes, including Library.ALL_LANGUAGES when the all option is chosen; assigned in
     * onResume.
     */
    private Set selectedLanguages;
    /**
     * Index 0 is always the all option; the library's languages follow in iterator order.
     */
    private List languageItems;
    private LanguageAdapter adapter;
    private PreferencesStore settings;
    /**
     * Captures the generic type Set<String> so that Gson can deserialize the stored JSON into a
     * set of strings.
     */
    private Type selectedType = new TypeToken<Set<String>>() {
    }.getType();
    private Gson gson = new Gson();

    private void deselectAllOption() {
        LanguageItem langItem = (LanguageItem) languageItems.get(0);
        langItem.selected = false;
        selectedLanguages.remove(langItem.languageCode);
    }

    private void deselectAllLanguages() {
        // Starts at 1 so item 0's flag is left alone, but the clear below also removes the all
        // option's code from the set.
        for (int i = 1; i < languageItems.size(); i++) {
            LanguageItem it = (LanguageItem) languageItems.get(i);
            it.selected = false;
        }

        selectedLanguages.clear();
    }

    private void onNavigationClick(View view) {
        finish();
    }

    @Override
    public void finish() {
        Intent returnIntent = new Intent();
        // Gson serializes a null set as the text "null"; it is returned only when the set exists,
        // with RESULT_OK.
        String returnedObject = new Gson().toJson(selectedLanguages);
        if (selectedLanguages != null) {
            returnIntent.putExtra("returnedFilteredLanguage", returnedObject);
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED, returnIntent);
        }
        super.finish();
    }

    private class LanguageAdapter extends ArrayAdapter {
        private List items;
        private LayoutInflater inflater;

        public LanguageAdapter(Context context, int textViewResourceId, List items) {
            super(context, textViewResourceId, items);
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled rows through the ViewHolder tag, so only new rows are inflated and
            // looked up.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView =
                        inflater.inflate(R.layout.language_list_item, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.language_check_box);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.language_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(((LanguageItem) items.get(position)).displayName);
            holder.checkBox.setChecked(((LanguageItem) items.get(position)).selected);

            return convertView;
        }

        private class ViewHolder {
            public TextView titleView;
            public CheckBox checkBox;
        }
    }

    protected void logFilterEvent() {
        // Collects display names, not codes, so the logged value is the set's bracketed string
        // form, such as "[English, French]".
        Set filter = new HashSet();
        for (int i = 0; i < languageItems.size(); i++) {
            if (((LanguageItem) languageItems.get(i)).selected) {
                filter.add(((LanguageItem) languageItems.get(i)).displayName);
            }
        }
        DalnotixApplication.get(this).logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.LANGUAGE_FILTER.getLookupKey(), filter.toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.activity_language);
        TextView headerView = (TextView) getLayoutInflater().inflate(R.layout.language_activity_top_message, null);
        ListView allLanguageView = (ListView) findViewById(R.id.language_list_view);
        // The header row shifts list positions by one, so position 1 is the all option at
        // languageItems index 0.
        allLanguageView.addHeaderView(headerView, null, false);
        settings = AppServices.getInstance().getApiSession().getPreferencesStore();

        languageItems = new ArrayList();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        Brand brand = DalnotixApplication.get(this).getAxisManager().getAxis().brand;
        if (brand != null)
            OrgUtils.styleToolbar(brand, toolbar);
        toolbar.setTitle(getString(R.string.language_preference_filter_title));
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        adapter = new LanguageAdapter(this, R.layout.language_list_item, languageItems);
        allLanguageView.setAdapter(adapter);
        allLanguageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Choosing the all option clears every language, and choosing any language clears
                // the all option, which keeps the two exclusive.
                if (position == 1) {
                    deselectAllLanguages();
                } else {
                    deselectAllOption();
                }
                LanguageItem item = (LanguageItem) languageItems.get(position - 1); // -1 for
                // header
                // row
                AppCompatCheckBox cb = (AppCompatCheckBox) v
                        .findViewById(R.id.language_check_box);
                // Toggles the item's flag and sets the visible check box to the new value in one
                // step.
                cb.setChecked(item.selected = !item.selected);
                if (item.selected) {
                    selectedLanguages.add(item.languageCode);
                } else {
                    selectedLanguages.remove(item.languageCode);
                    // At least one choice always stays selected. For example, with only "fr"
                    // selected, tapping it empties the set, so the all option is selected again.
                    if (selectedLanguages.isEmpty()) {
                        item = (LanguageItem) languageItems.get(0);
                        item.selected = true;
                        selectedLanguages.add(item.languageCode);
                    }
                }
                // Redraws all rows, because flags on rows other than the tapped one may have
                // changed.
                adapter.notifyDataSetChanged();
                logFilterEvent();
            }
        });
    }

    @Override
    protected void onPause() {
        // Persists the selection whenever the activity leaves the foreground.
        settings.setFilterLanguageArray(gson.toJson(selectedLanguages));
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String filterLanguageJSON = settings.getFilterLanguageArray();
        selectedLanguages = (Set) gson.fromJson(filterLanguageJSON, selectedType);
        languageItems.clear();
        // The all option is checked exactly when its code is in the stored set.
        LanguageItem langItem = new LanguageItem(Library.ALL_LANGUAGES, getString(R.string.all_language_option),
                selectedLanguages.contains(Library.ALL_LANGUAGES));
        languageItems.add(langItem);
        Iterator it = ((Set<String>) mLibrary.getLanguages()).iterator();
        while (it.hasNext()) {
            String language = (String) it.next();
            LanguageItem item = new LanguageItem(language,
                    LanguageNames.formatLanguageName(language), selectedLanguages.contains(language));
            languageItems.add(item);
        }
        // The list is rebuilt on every resume, so changes to the library's languages show up on
        // return.
        adapter.notifyDataSetChanged();
    }
}
