package com.dalnotix.android;

import android.app.Activity;

import app.sync.CsoSyncManager;

import com.dalnotix.android.utils.NoteEditorPopups;

import java.util.List;

/**
 * Reloads the host's chapters after a sync. The host must also be an Activity, or onSynced
 * throws ClassCastException.
 */
public class CollectionsRefreshListener implements CsoSyncManager.SyncObserver {

    private final ExhibitDescriptor host;

    public CollectionsRefreshListener(ExhibitDescriptor host) {
        this.host = host;
    }

    @Override
    public void onSynced() {
        // we want to change the items in the activity's adapter on its UI thread
        ((Activity)this.host).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                List chapters = NoteEditorPopups.collectWidgetAndFormObjects(host.getBundleHistoryId(), host.getExhibitId(), false, host.getExhibitTitle());
                host.setChapters(chapters);
            }

        });
    }
}
