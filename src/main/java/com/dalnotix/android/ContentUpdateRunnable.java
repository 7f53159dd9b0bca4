/*
 * Posted by BookTitleFragment when a content update arrives and auto-update is off. It shows a
 * dialog offering to download the update or postpone it. Both dialog listeners hold this runnable
 * to reach the fragment, the captured state and the bundle id. The button is refreshed right after
 * the dialog appears, without waiting for a choice.
 */
package com.dalnotix.android;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.library.DownloadState;
import com.dalnotix.android.utils.UiHelper;

class ContentUpdateRunnable implements Runnable {
    final BookTitleFragment fragment;
    final DownloadState downloadState;
    final String bundleHistoryId;

    ContentUpdateRunnable(BookTitleFragment bookTitleFragment, DownloadState downloadState, String bundleHistoryId) {
        fragment = bookTitleFragment;
        this.downloadState = downloadState;
        this.bundleHistoryId = bundleHistoryId;
    }

    @Override
    public void run() {
        UiHelper.showAlertDialog(
            fragment.getActivity(),
            fragment.getString(R.string.content_update_available_title),
            fragment.getString(R.string.content_update_notification_big_text),
            fragment.getString(R.string.chapter_download),
            fragment.getString(R.string.content_update_later),
            false,
            new UpdateConfirmListener(this),
            new UpdateDismissListener(this)
        );
        BookTitleFragment.refreshButtonState(fragment, downloadState);
    }
}
