/*
 * Callback that posts a ReloadFormsRunnable onto the reader activity's UI thread, carrying the
 * handler and forceSync flag this runnable was built with.
 */
package com.dalnotix.android;

import android.app.Activity;

class SyncReloadRunnable implements Runnable {
    final FormSyncHandler handler;
    final boolean forceSync;

    SyncReloadRunnable(final FormSyncHandler handler, final boolean forceSync) {
        super();
        this.handler = handler;
        this.forceSync = forceSync;
    }

    @Override
    public void run() {
        ((Activity) FormSyncHandler.readerOf(this.handler)).runOnUiThread(new ReloadFormsRunnable(this));
    }
}
