/*
 * Runs on the reader's UI thread to rebuild its form list. It reads the reader's bundle history
 * id, exhibit id and title. It collects the widget and form objects, passing along the forceSync
 * flag carried by the SyncReloadRunnable, and hands the resulting list to setChapters.
 */
package com.dalnotix.android;

import java.util.List;

class ReloadFormsRunnable implements Runnable {
    final SyncReloadRunnable syncRunnable;

    ReloadFormsRunnable(final SyncReloadRunnable syncRunnable) {
        super();
        this.syncRunnable = syncRunnable;
    }

    @Override
    public void run() {
        final String bundleHistoryId = FormSyncHandler.readerOf(this.syncRunnable.handler).getBundleHistoryId();
        final String exhibitId = FormSyncHandler.readerOf(this.syncRunnable.handler).getExhibitId();
        final List formObjects = com.dalnotix.android.utils.NoteEditorPopups.collectWidgetAndFormObjects(bundleHistoryId, exhibitId, this.syncRunnable.forceSync, FormSyncHandler.readerOf(this.syncRunnable.handler).getExhibitTitle());
        FormSyncHandler.readerOf(this.syncRunnable.handler).setChapters(formObjects);
    }
}
