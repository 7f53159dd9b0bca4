/*
 * Handles the postpone button of the content-update dialog by dismissing it, without starting a
 * download or changing the button.
 */
package com.dalnotix.android;

import android.content.DialogInterface;

class UpdateDismissListener implements DialogInterface.OnClickListener {
    final ContentUpdateRunnable runnable;

    UpdateDismissListener(ContentUpdateRunnable contentUpdateRunnable) {
        runnable = contentUpdateRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
