/*
 * Observes sync conflicts for the reader's current exhibit and resolves them with the user's
 * choice. When a conflict affects the exhibit title, a dialog that cannot be cancelled is shown on
 * the UI thread. Otherwise the conflict is dismissed and the forms are reloaded. The reader must
 * be a FragmentActivity, because the code casts it to Context and Activity and shows the dialog
 * through its support fragment manager. Both answers end by reloading the forms: the handler
 * closes the store manager with a SyncReloadRunnable, which then posts a ReloadFormsRunnable onto
 * the UI thread.
 */
package com.dalnotix.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.axis.R;

import app.sync.CsoStore;
import app.sync.CsoSyncManager;
import app.sync.CsoType;

/**
 * Asks the user how to resolve an HTML form sync conflict in the reader and reloads the forms afterwards.
 */
class FormSyncHandler implements CsoSyncManager.ConflictObserver {
    private final ExhibitDescriptor reader;
    private final AppServices services;
    /**
     * Null until the first onConflict call, so onUpdateConfirmed and onCancelClicked need
     * onConflict to have run before them.
     */
    private CsoSyncManager.ConflictListener syncer;

    public FormSyncHandler(final ExhibitDescriptor reader) {
        super();

        // Checked up front so that the later casts to Activity, Context and FragmentActivity
        // cannot fail.
        if (!(reader instanceof FragmentActivity)) {
            throw new IllegalArgumentException("ReaderSync should be an Activity.");
        } else {
            this.reader = reader;
            this.services = AppServices.getInstance();
        }
    }

    /**
     * Gives the helper runnables access to the reader.
     */
    static ExhibitDescriptor readerOf(final FormSyncHandler handler) {
        return handler.reader;
    }

    @Override
    public void onConflict(final CsoSyncManager.ConflictListener sync) {
        // The dialog button handlers resume this listener, so they may only run after
        // onConflict has stored it.
        syncer = sync;
        final ExhibitDescriptor reader = this.reader;
        final Context context = (Context) reader;
        final String title = reader.getExhibitTitle();

        // A null title counts as no conflict, which takes the dismiss-and-reload branch.
        final boolean conflictPresent = title != null && sync.affects(title);

        if (conflictPresent) {
            ((Activity) this.reader).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is not cancellable, so the user has to pick update or cancel.
                    new AlertDialogFragment.AlertDialogFragmentBuilder((Activity) reader)
                            .setTitle(context.getString(R.string.alert_html_form_sync_conflict_title))
                            .setMessage(context.getString(R.string.alert_html_form_sync_conflict_message))
                            .setCancelable(false)
                            .setPositiveButtonText(context.getString(R.string.update))
                            .setNegativeButtonText(context.getString(R.string.cancel))
                            .setCustomListener(true)
                            .build()
                            .show(((FragmentActivity) reader).getSupportFragmentManager(), "com.dalnotix.android.CONFLICT_ALERT");
                }
            });
        } else {
            // The conflict does not touch this exhibit, so it is dismissed and the forms are
            // reloaded without forcing a sync.
            sync.dismiss();
            reloadForms(false);
        }
    }

    /**
     * Passes a SyncReloadRunnable with the forceSync flag as the callback to close on the store
     * manager.
     */
    private void reloadForms(final boolean forceSync) {
        this.services.getCsoStoreManager().close(new SyncReloadRunnable(this, forceSync));
    }

    public void onUpdateConfirmed(final DialogInterface dialog, final int i) {
        final String title = reader.getExhibitTitle();
        // Marks the exhibit's form object as awaiting, keyed by bundle history id, exhibit id and
        // title, before the conflict is resolved.
        this.services.getCsoStoreManager().getStoreFor(CsoType.FORM).touchAwaitingObject(reader.getBundleHistoryId(), reader.getExhibitId(), title);
        this.syncer.resolve(new CsoStore.RootFilter() {
            @Override
            public boolean matches(final String realm, final String parent, final String root) {
                // Only roots equal to the exhibit title match; a null root never matches.
                return root != null && root.equals(title);
            }
        });

        // The resolved form changes are queued for push, then the forms are reloaded with
        // forceSync set to true.
        this.services.getSyncManager().enqueuePush(CsoType.FORM);
        reloadForms(true);
        dialog.dismiss();
    }

    public void onCancelClicked(final DialogInterface dialog, final int i) {
        this.syncer.dismiss();
        reloadForms(false);
        dialog.dismiss();
    }
}
