/*
 * Lets the user choose which content languages filter the library, as a checkbox list in an alert
 * dialog. Row 0 stands for all languages and is mutually exclusive with single languages; the
 * click handler keeps the row flags and the selected-code set in step. The selection comes from
 * saved instance state if there is one, otherwise from JSON in the stored preferences on resume,
 * and the rows are rebuilt from the library's languages on each resume. OK reports the set to the
 * host activity, resets the view model's settings state and logs an analytics event; Cancel only
 * notifies. Calls run in order: onAttach sets the listener, onCreateDialog builds the view and
 * adapter, then onResume fills the data.
 */
package com.dalnotix.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.ViewModelProvider;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryViewModel;
import com.dalnotix.android.utils.LanguageNames;
import com.google.gson.Gson;
import app.prefs.PreferencesStore;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LanguageFilterDialog extends AppCompatDialogFragment {
    /**
     * A Gson type token for Set<String>, because the generic type is erased at runtime and Gson
     * needs it to parse the stored JSON.
     */
    private final Type selectionType;
    private final Gson jsonParser;
    private LanguageDialogListener listener;
    private LibraryViewModel viewModel;
    /**
     * Holds the language codes of the checked rows. It contains Library.ALL_LANGUAGES when row 0
     * is checked, and it is shared by the click handler, the OK callback and saved state.
     */
    private Set<String> selectedLanguages;
    private PreferencesStore languageSettings;
    private Library library;

    public interface LanguageDialogListener {
        void onLanguagesSelected(AppCompatDialogFragment languageFilterDialog, Set<String> set);
        void onLanguageSelectionCancelled(AppCompatDialogFragment languageFilterDialog);
    }

    /**
     * The adapter wraps this same list, so clearing or adding items and then calling
     * notifyDataSetChanged refreshes the view.
     */
    private ArrayList<LanguageItem> languages;
    private LanguageAdapter adapter;

    private class LanguageAdapter extends ArrayAdapter<LanguageItem> {

        private final List<LanguageItem> items;
        private final LayoutInflater inflater;

        private class LanguageViewHolder {
            public CheckBox checkBox;
            public TextView titleView;
        }

        public LanguageAdapter(Context context, int resource, List<LanguageItem> items) {
            super(context, resource, items);
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            LanguageViewHolder holder;
            if (convertView == null) {
                holder = new LanguageViewHolder();
                view = inflater.inflate(R.layout.language_list_item, null);
                holder.checkBox = view.findViewById(R.id.language_check_box);
                holder.titleView = view.findViewById(R.id.language_title);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (LanguageViewHolder) convertView.getTag();
            }
            holder.titleView.setText(items.get(position).displayName);
            holder.checkBox.setChecked(items.get(position).selected);
            return view;
        }
    }

    public LanguageFilterDialog() {
        selectionType = new TypeToken<Set<String>>() {}.getType();
        jsonParser = new Gson();
    }

    /**
     * Unchecks row 0 and removes its code; run before toggling any single language.
     */
    private void clearFirstSelection() {
        LanguageItem allLanguages = languages.get(0);
        allLanguages.selected = false;
        selectedLanguages.remove(allLanguages.languageCode);
    }

    private void clearAllSelections() {
        // Starts at 1, so row 0's flag is left for the toggle that follows, while the set is
        // emptied completely.
        for (int i = 1; i < languages.size(); i++) {
            languages.get(i).selected = false;
        }
        selectedLanguages.clear();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        listener.onLanguageSelectionCancelled(this);
    }

    private void onOkClicked(DialogInterface dialog, int which) {
        // Passes the very set this dialog keeps editing, not a copy.
        listener.onLanguagesSelected(this, selectedLanguages);
        viewModel.resetSettingsState();
        sendLanguageFilterAnalytics();
    }

    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The first row stands for all languages and excludes any single language
        if (position == 0) {
            // Example: row 0 is checked and is clicked again. The set is cleared, row 0 toggles
            // off, the set is now empty, so row 0 is checked again below and stays on. If instead
            // fr and de were checked, they are cleared and row 0 toggles on.
            clearAllSelections();
        } else {
            // Example: row 0 is checked and fr is clicked. Row 0 is cleared and fr toggles on.
            // Clicking fr again empties the set, which re-checks row 0.
            clearFirstSelection();
        }
        LanguageItem clickedLanguage = languages.get(position);
        AppCompatCheckBox checkBox = view.findViewById(R.id.language_check_box);
        clickedLanguage.selected = !clickedLanguage.selected;
        // The checkbox is set directly for instant feedback; notifyDataSetChanged below also
        // rebinds row 0, whose state may have changed too.
        checkBox.setChecked(clickedLanguage.selected);
        if (clickedLanguage.selected) {
            selectedLanguages.add(clickedLanguage.languageCode);
        } else {
            selectedLanguages.remove(clickedLanguage.languageCode);
            // An empty selection is never left behind; it falls back to all languages.
            if (selectedLanguages.isEmpty()) {
                LanguageItem allLanguages = languages.get(0);
                allLanguages.selected = true;
                selectedLanguages.add(allLanguages.languageCode);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void sendLanguageFilterAnalytics() {
        // Collects display names, not codes, including row 0's localized label; the set's toString
        // becomes the event's parameter value.
        Set<String> selectedContentLanguage = new HashSet<>();
        for (int i=0; i<languages.size(); i++) {
            if(languages.get(i).selected) {
                selectedContentLanguage.add(languages.get(i).displayName);
            }
        }

        DalnotixApplication.from(requireContext()).logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(requireContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT,
                LibraryEvents.LANGUAGE_FILTER.getLookupKey(), selectedContentLanguage.toString()));

    }

    /**
     * Also sets up the library, preferences store, row list and adapter that onResume relies on,
     * so it must run first; onCreateDialog calls it.
     */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        ListView listView = (ListView) inflater.inflate(R.layout.language_list, container, false);
        library = AppServices.getInstance().getLibrary();
        languageSettings = AppServices.getInstance().getApiSession().getPreferencesStore();
        languages = new ArrayList<>();
        adapter = new LanguageAdapter(getContext(), R.layout.language_list_item, languages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
        return listView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener interface fails here with a clearer
            // message.
            listener = (LanguageDialogListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling activity must implement LanguageDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A restored selection takes precedence, because onResume parses the stored JSON only
            // when the set is still null.
            selectedLanguages = new HashSet<>(savedInstanceState.getStringArrayList("languageEditorSelections"));
        }
        View customTitle = getActivity().getSystemService(LayoutInflater.class).inflate(R.layout.language_dialog_custom_title, null);
        viewModel = new ViewModelProvider(requireActivity()).get(LibraryViewModel.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setCustomTitle(customTitle)
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> onCancelClicked(dialogInterface, which))
                .setPositiveButton(R.string.tablet_language_ok, (dialogInterface, which) -> onOkClicked(dialogInterface, which));
        // Building the view here ensures the list and adapter exist before onResume fills them.
        builder.setView(createView(getActivity().getLayoutInflater(), null));
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        String languageJson = languageSettings.getFilterLanguageArray();
        if (selectedLanguages == null) {
            selectedLanguages = (Set<String>) jsonParser.fromJson(languageJson, selectionType);
        }
        languages.clear();

        // Added first so it is always at index 0, which the click logic depends on.
        LanguageItem allLanguages = new LanguageItem(Library.ALL_LANGUAGES, getString(R.string.all_language_option), selectedLanguages.contains(Library.ALL_LANGUAGES));
        languages.add(allLanguages);

        // Each library language becomes a row, checked when its code is in the selection; row
        // order follows the order in which the library's set iterates.
        for (String languageCode : (Set<String>) library.getLanguages()) {
            LanguageItem languageItem = new LanguageItem(languageCode, LanguageNames.formatLanguageName(languageCode), selectedLanguages.contains(languageCode));
            languages.add(languageItem);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved as an ArrayList because Bundle has no Set putter; onCreateDialog turns it back
        // into a HashSet.
        outState.putStringArrayList("languageEditorSelections", new ArrayList<>(selectedLanguages));
    }
}
