/*
 * Handles the confirm button of the content-update dialog. It registers the fragment as title
 * listener, shows the waiting label and dismisses the dialog. It then recomputes the button from
 * the captured state, which can overwrite that label, and asks the manager to start the download
 * if idle.
 */
package com.dalnotix.android;

import android.content.DialogInterface;

import com.dalnotix.android.axis.R;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final ContentUpdateRunnable runnable;

    UpdateConfirmListener(ContentUpdateRunnable contentUpdateRunnable) {
        runnable = contentUpdateRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.fragment.mLibraryManager.addTitleListener(runnable.fragment.getBundleHistoryId(), runnable.fragment);
        runnable.fragment.downloadButton.setText(runnable.fragment.getString(R.string.download_status_waiting));
        dialog.dismiss();
        BookTitleFragment.refreshButtonState(runnable.fragment, runnable.downloadState);
        runnable.fragment.mLibraryManager.startBundleDownloadIfIdle(runnable.fragment.getActivity(), runnable.bundleHistoryId, false);
    }
}
