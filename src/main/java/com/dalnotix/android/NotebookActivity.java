/*
 * Lists the notations of one bundle, chosen by the bundle history id from the base activity; the
 * user can open a notation's exhibit or re-sort the list. onCreate opens the bundle, reads its
 * chapter data, loads the bundle's notations from the notation store into an ExhibitGroupAdapter,
 * and wires the sort spinner, which swaps between ExhibitGroupAdapter and DayGroupAdapter, each
 * built from the current adapter. The activity listens to the notation store so single changes
 * update or remove rows. onDestroy undoes what onCreate set up, and finish reports a changed font
 * setting to the caller.
 */
package com.dalnotix.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.text.TextUtilsCompat;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.note.NotationStore;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.android.view.DisplaySettingsView;
import com.dalnotix.android.view.NotebookEntryView;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.Notation;
import com.dalnotix.s9object.Title;
import graph.GraphCursor;
import toc.ChapterData;

import java.util.List;
import java.util.Locale;

/**
 * Displays the notebook for a given content bundle.
 */
public class NotebookActivity extends BundleHistoryBaseActivity implements DisplaySettingsView.OnSettingChangeListener, NotationStore.NotationListener,
        ContentBundle.ContentBundleListener {

    private static final String LOG_TAG = "NotebookActivity";

    private ProgressDialog progressDialog;
    private DalnotixApplication application;
    private ContentBundle notebookContent;
    private Bundle bundle;
    private NotationStore notationStore;
    private ListView notationListView;
    private NotebookAdapter adapter;
    private SortOptionsAdapter sortSpinnerAdapter;
    private Spinner sortSpinner;
    private ChapterData contentHandle;
    /**
     * Navigation-stack mode read from the launching intent (default 1) and passed on unchanged to
     * the exhibit opened from a tapped notation.
     */
    private int homeButtonState;
    /**
     * Font scale captured in onCreate; finish compares it with the current scale to choose the
     * result code.
     */
    private double fontSize;
    /**
     * Last index from the font-size setting; it stays 0 until onSettingChanged runs, and finish
     * returns it.
     */
    private int fontSizeIndex;
    /**
     * The sort controls are hidden while the current adapter is empty, both right after creation
     * and later through watchAdapterEmptiness.
     */
    private View sortLayout;
    private View sortDivider;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notebook);
        
        //Sets the first frame layout direction according to the book language //
        Title book = mLibrary.getTitle(mBundleHistoryId); 
		// If the title is not found, the window keeps its default direction; otherwise the book's
		// language sets it, e.g. an Arabic-language book lays out right to left.
		if (book != null) {
			int bookLayoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(new Locale(book.language));
			getWindow().getDecorView().setLayoutDirection(bookLayoutDirection);
        }
        
        sortLayout = findViewById(R.id.notebook_sort_layout);
        sortDivider = findViewById(R.id.notebook_sort_divider);

        fontSize = DisplaySettingsView.getFontScale(this);

        // Cancelling the dialog, e.g. with back, closes the whole activity through finish, which
        // also sets the result.
        progressDialog = new ProgressDialog(this, R.style.NotebookProgressDialogTheme);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        this.application = DalnotixApplication.get2(this);
        this.bundle = this.mLibrary.getBundle(mBundleHistoryId);

        homeButtonState = getIntent().getIntExtra("homeButtonState", 1);

        ActionBar actionBar = getSupportActionBar();

        // show home, home as up and the custom view
        actionBar.setDisplayOptions(22);
        actionBar.setCustomView(R.layout.notebook_actionbar_activity);

        // If a LibraryException is thrown, notebookContent and contentHandle stay null: the toast
        // is shown, the adapter is built with null chapter data, and onDestroy skips the release.
        try {
            notebookContent = mLibraryManager.openBundle(mBundleHistoryId, this);
            contentHandle = notebookContent.getBookData();
        } catch (Exception e) {
            // openBundle throws LibraryException undeclared
            if (!(e instanceof LibraryException)) throw e;
            LogUtils.logDebugWithThrowable(LOG_TAG, null, e);
            Toast.makeText(this, R.string.error_loading_notes, Toast.LENGTH_LONG).show();
        }

        //
        // Get a reference to DalnotixContext, and register as a listener
        // for changes to the set of notations.
        //
        notationStore = mDalnotixContext.getNotationStore();
        // This listener is removed in onDestroy. onNotationChanged posts its refresh through
        // runOnUiThread instead of assuming it is called on the UI thread.
        notationStore.addListener(this);

        // find the ListView
        notationListView = (ListView) findViewById(R.id.notebook_listview);
        // The ListView shows this view by itself whenever the adapter has no items.
        notationListView.setEmptyView(findViewById(R.id.empty_list_item));

        try {
            // The cursor is closed once converted to a list, so the adapter works only on the
            // list.
            GraphCursor bundleNotations = notationStore.queryBundleNotations(mBundleHistoryId);
            List<Notation> notations = notationStore.toNotationList(bundleNotations);
            bundleNotations.close();

            // Content order is the starting sort, and contentHandle may be null here if opening
            // the bundle failed.
            adapter = new ExhibitGroupAdapter(this, notations, contentHandle);

            // Registered before setAdapter so later changes in emptiness toggle the sort controls.
            this.watchAdapterEmptiness();
            // populate the list adapter
            adapter.setScale(fontSize);
            notationListView.setAdapter(adapter);
        } catch (Exception e) {
            // ContentException is not declared on this path
            if (!(e instanceof ContentException)) throw e;
            // If ContentException is thrown before the adapter is assigned, adapter stays null;
            // onDestroy, onSettingChanged and onNotationChanged check for that.
            LogUtils.logDebugWithThrowable(LOG_TAG, null, e);
        }

        // The observer reacts only to later changes, so an already-empty list has its sort
        // controls hidden here.
        BaseAdapter current = adapter;
        if ((current != null) && current.isEmpty()) {
            sortLayout.setVisibility(View.GONE);
            sortDivider.setVisibility(View.GONE);
        }

        // Taps act only on NotebookEntryView rows that hold a notation; other row views return
        // early.
        notationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Locate the notation note that was tapped //
                if (!(view instanceof NotebookEntryView))
                    return;

                NotebookEntryView entry_view = (NotebookEntryView) view;
                final Notation tappedNote = entry_view.getNote();
                if (tappedNote == null)
                    return;

                try {
                    //
                    // We send the user to the exhibit that corresponded to the notation's
                    // originating exhibit.

                    Intent intent = application.getNavigationIntent(NotebookActivity.this, tappedNote.exhibitId, null, NotebookActivity.this.mBundleHistoryId);

                    intent.putExtra("homeButtonState", homeButtonState);
                    intent.putExtra("notationId", tappedNote.clientId);

                    NavigationManager.startActivityWithStack(NotebookActivity.this, intent, homeButtonState, true, getBundleHistoryId());
                } catch (AbstractExhibitActivity.ExhibitContentException ece) {
                    // Each failure below ends in a dialog and the user stays on the notebook; a
                    // content error names the title, the exhibit id and the message.
                    final String alertTitle = getString(R.string.content_error_alert_title);
                    final String alertMessage = getString(R.string.content_error_alert_message, ece.getTitle(), tappedNote.exhibitId, ece.getLocalizedMessage());
                    UiHelper.showSimpleDialog(NotebookActivity.this, alertTitle, alertMessage, false, LOG_TAG);
                } catch (AbstractExhibitActivity.ExhibitNotSupportedException ense) {
                    UiHelper.showSimpleDialog(
                        NotebookActivity.this,
                        getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title),
                        ense.getLocalizedMessage(),
                        false,
                        LOG_TAG);
                } catch (NavigationManager.NavigationException e) {
                    UiHelper.showResourceDialog(NotebookActivity.this, R.string.content_error_alert_title, R.string.unable_to_navigate_to_destination, false,
                            LOG_TAG);
                } catch (LibraryException libEx) {
                    UiHelper.showResourceDialog(NotebookActivity.this, R.string.content_error_alert_title, R.string.error_loading_library_content, false,
                            LOG_TAG);
                }
            }
        });

        // The closed spinner shows the abbreviation at the same index as the full name in the
        // drop-down, so both arrays must have the same order and length.
        sortSpinner = (Spinner) findViewById(R.id.notebook_sort_spinner);
        String sortOptions[] = getResources().getStringArray(R.array.notebook_sort_options);
        String sortOptionsAbbr[] = getResources().getStringArray(R.array.notebook_sort_options_abbr);
        sortSpinnerAdapter = new SortOptionsAdapter(this, R.id.notebook_sort_spinner, sortOptions, sortOptionsAbbr);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView parent, View arg1, int arg2, long arg3) {
                // The mode is matched by label text against localized strings, so the options
                // array must hold those exact strings; a label that matches neither does nothing.
                String sortMode = parent.getItemAtPosition(arg2).toString();
                if (sortMode.equals(getResources().getString(R.string.content_order))) {
                    // It is already sorted by order defined //
                    if (adapter instanceof ExhibitGroupAdapter)
                        return;
                    // A new adapter needs its own emptiness observer and must be attached to the
                    // list again.
                    adapter = new ExhibitGroupAdapter(adapter);
                    watchAdapterEmptiness();
                    notationListView.setAdapter(adapter);
                } else if (sortMode.equals(getResources().getString(R.string.notebook_sort_by_date))) {
                    // Already sorted by date //
                    if (adapter instanceof DayGroupAdapter)
                        return;
                    adapter = new DayGroupAdapter(adapter);
                    watchAdapterEmptiness();
                    notationListView.setAdapter(adapter);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView parent) {
                // Do nothing //
            }
        });

        // The caret beside the spinner opens the same drop-down.
        findViewById(R.id.notebook_sort_caret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortSpinner.performClick();
            }
        });

        // The adapter is set after the listener, so the initial selection also passes through
        // onItemSelected and returns early if it names the mode already shown.
        sortSpinner.setAdapter(sortSpinnerAdapter);
    }

    @Override
    protected void onDestroy() {
        // clean up the resources we own
        LogUtils.logDebug(LOG_TAG, "onDestroy");

        // Stops any pending load in the adapter before the activity goes away.
        if (this.adapter != null)
            this.adapter.cancelLoad();

        // Released only if openBundle succeeded in onCreate, pairing each open with one release.
        if (notebookContent != null) {
            mLibraryManager.releaseBundle(this.notebookContent, this);
        }

        // remove the listeners we have added in onCreate
        notationStore.removeListener(this);

        // Dismissed before the reference is dropped so the dialog window does not outlive the
        // activity.
        this.dismissProgressDialog();
        this.progressDialog = null;

        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home just finishes, which also sets the font result; every other item goes to the base
        // class.
        boolean handled = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                handled = true;
                break;

        }

        if (handled == false) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Adds one observer to the adapter assigned now. The observer reads the adapter field when it
     * fires, so it tests whichever adapter is current at that time.
     */
    private void watchAdapterEmptiness() {
        BaseAdapter current = adapter;
        if (current != null)
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (adapter.isEmpty()) {
                        sortLayout.setVisibility(View.GONE);
                        sortDivider.setVisibility(View.GONE);
                    } else {
                        sortLayout.setVisibility(View.VISIBLE);
                        sortDivider.setVisibility(View.VISIBLE);
                    }
                    super.onChanged();
                }
            });
    }

    @Override
    public void onSettingChanged(String identifier, Object newValue, Object oldValue) {
        // Only the font-size key is handled: newValue is an Integer index, turned into a scale for
        // the adapter and kept for finish.
        if (identifier.equals("FontSizeSettingKey")) {
            if (adapter != null) {
                adapter.setScale(DisplaySettingsView.fontScaleFor(((Integer) newValue)));
                adapter.notifyDataSetChanged();
            }
            // Stored even without an adapter, so the result still carries the chosen index.
            fontSizeIndex = (Integer) newValue;
        }
    }

    public void onSyncStateChanged(boolean isSyncing) {
    }

    @Override
    public void onNotationChanged(String notationId) {
        // Changes arriving before an adapter exists are dropped.
        if (adapter == null)
            return;
        Notation n = this.notationStore.getNotation(notationId);

        // A null from the store means the notation was deleted: the adapter's own copy, found by
        // client id, is marked inactive, and an id unknown to both is ignored.
        if (n == null) {
            // The Notation has been deleted
            n = adapter.findNotationByClientId(notationId);
            if (n != null)
                // Mark it inactive so that it is removed from the adapter below
                n.active = false;
            else
                return;
        }

        // Ignore notations that belong to another bundle
        if (!n.bundleHistoryId.equals(this.mBundleHistoryId))
            return;

        // The adapter is changed on the calling thread, and only the refresh is posted to the UI
        // thread.
        if (n.active)
            adapter.updateNotation(n);
        else
            adapter.removeNotation(n);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onNotationRemoved(String clientId) {
    }

    public void onNotationsReloaded() {
    }

    @Override
    public void finish() {
        Intent resultsIntent = new Intent();
        
        // For example, if the scale read here no longer equals the one read in onCreate, RESULT_OK
        // returns returnedFontSettingIndex; otherwise RESULT_CANCELED is set with an empty intent.
        if (this.fontSize != DisplaySettingsView.getFontScale(this)) {
            resultsIntent.putExtra(
                    "returnedFontSettingIndex",
                    this.fontSizeIndex);
            setResult(RESULT_OK, resultsIntent);
        } else {
            setResult(RESULT_CANCELED, resultsIntent);
        }
        
        super.finish();
    }

    /**
     * Does nothing when the dialog is gone or not showing, so onDestroy can call it either way.
     */
    public void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public ContentBundle getNotebookContent() {
        return this.notebookContent;
    }

    public void showProgressDialog() {
        this.progressDialog.show();
    }

    /**
     * The closed spinner shows the abbreviation for a position through a custom layout; the
     * drop-down shows the full name in the platform's checked row.
     */
    private class SortOptionsAdapter extends ArrayAdapter {
        private String[] abbreviations;
        private LayoutInflater inflater = getLayoutInflater();

        public SortOptionsAdapter(Context context, int textViewResourceId, String[] objects, String[] abbrs) {
            super(context, textViewResourceId, objects);
            this.abbreviations = abbrs;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            String name = (String) getItem(position);
            if (convertView == null) {
                // The root of simple_spinner_dropdown_item is a CheckedTextView, which the cast
                // below depends on.
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            CheckedTextView text = (CheckedTextView) convertView;
            text.setText(name);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String name = this.abbreviations[position];
            TextView text;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.notebook_sort_spinner, parent, false);
                text = (TextView) convertView.findViewById(R.id.notebook_sort_text);
                // The TextView is kept in the tag so recycled views skip findViewById.
                convertView.setTag(text);
            } else {
                text = (TextView) convertView.getTag();
            }

            text.setText(name);
            return convertView;
        }
    }
}
