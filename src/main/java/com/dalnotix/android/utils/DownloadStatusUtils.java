/*
 * Turns a DownloadState into a 0..100 percentage and into status text on a TextView. The
 * percentage puts all-bundle downloads in the first 90 percent and everything else in the last 10,
 * so one bar can span both phases. bindDownloadStatus picks its string from the pause error, the
 * state code and the progress fields.
 */
package com.dalnotix.android.utils;

import android.content.res.Resources;
import android.icu.text.NumberFormat;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.library.DownloadError;
import com.dalnotix.android.library.DownloadState;

import java.util.Locale;

public abstract class DownloadStatusUtils {
    /**
     * Maps the download progress onto a percentage between 0 and 100.
     */
    public static int computeProgressPercent(DownloadState info, double scale, double differential) {
        // A zero maximum returns 0 before any other field is read, and it is logged to Crashlytics
        // rather than thrown.
        if (info.getMaxProgress() == 0) {
            // avoid a divide by zero error if info.getMaxProgress() returns 0
            String error = "avoiding divide by zero error, info.getMaxProgress() returned 0";
            FirebaseCrashlytics.getInstance().log(error);
            return 0;
        }


        final double fractionalProgress = info.getProgress() / (double)info.getMaxProgress();
        // scale and differential let callers map this download onto a sub-range before the phase
        // split is applied.
        double scaledProgress = fractionalProgress * scale + differential;

        // For example, progress 100 of 200 with scale 1 and differential 0 gives 0.5, which
        // becomes 45 for all bundles and 95 otherwise.
        if (info.isAllBundles()) {
            // all-bundle progress covers the first 90%
            scaledProgress = 0.9 * scaledProgress;
        }
        else {
            // any other progress covers the last 10%
            scaledProgress = 0.9 + (1.0 - 0.9) * scaledProgress;
        }

        // Rounding happens before the clamp. A differential of 0.5 at full all-bundle progress
        // gives 135, which is cut to 100.
        int computedPercent = (int)Math.round(100 * scaledProgress);
        // clamp to the range 0..100
        if (computedPercent > 100) {
            computedPercent = 100;
        } else if (computedPercent < 0) {
            computedPercent = 0;
        }
        return computedPercent;
    }

    /**
     * Invokes view.setText on <code>view</code> with a human formatted download status.
     *
     * @return true if setText was called and the view's data was actually changed, false otherwise.
     */
    public static boolean bindDownloadStatus(DownloadState info, TextView view, Resources res) {
        // A paused state wins over every other check; it always sets text and returns true.
        if (info.isPaused()) {
            String errorMessage;
            DownloadError error = info.getError();
            if (error != null) {
                // Error codes 30 and 40 get their own messages, and any other code shows the
                // generic paused text.
                switch (error.errorCode) {
                    case 30:
                        errorMessage = res.getString(R.string.library_cell_download_status_paused_no_connection);
                        break;
                    case 40:
                        errorMessage = res.getString(R.string.library_cell_download_status_paused_storage_low);
                        break;
                    default:
                        errorMessage = res.getString(R.string.library_cell_download_status_paused);;
                        break;
                }
            } else {
                errorMessage = res.getString(R.string.library_cell_download_status_paused);
            }

            view.setText(errorMessage);
            return true;
        } else if (info.isAllBundles()) {
            switch (info.getState()) {
                case 400: {
                    // Zero progress shows a starting message instead of an empty size range.
                    if (info.getProgress() == 0) {
                        view.setText(res.getString(R.string.library_cell_download_status_start_downloading));
                    } else {
                        view.setText(FileSizeFormatter.formatSizeRange(view.getContext(), R.string.library_cell_download_status_download_progress, info.getProgress(), info.getMaxProgress()));
                    }

                    return true;
                }
                case 500: {
                    if (info.getProgress() == 0) {
                        view.setText(res.getString(R.string.library_cell_download_status_start_unpacking));
                    } else {
                        // Uses whole-percent integer math, so 37 of 120 gives 3700 / 120 = 30. The
                        // value is then formatted for the default format locale.
                        final long progressPercent = info.getProgress() * 100 / info.getMaxProgress();
                        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault(Locale.Category.FORMAT), NumberFormat.INTEGERSTYLE);
                        formatter.setMaximumFractionDigits(0);
                        view.setText(res.getString(R.string.library_cell_download_status_unpacking, formatter.format(progressPercent)));
                    }

                    return true;
                }

                case 800: {
                    view.setText(res.getString(R.string.library_cell_download_status_start_unpacking));
                    return true;
                }

                // Remaining time is max minus progress, divided by 1000 and truncated to whole
                // seconds. For example, max 15000 and progress 4500 give 10.
                case 1100:
                {
                    // show seconds until retry
                    final int secondsUntilRetry = (int)(info.getMaxProgress() - info.getProgress()) / 1000;
                    view.setText(res.getString(R.string.library_cell_download_status_pending_retry, secondsUntilRetry));
                    return true;
                }

                case 0:
                {
                    // An unqueued state 0 breaks out of the switch and falls through to return
                    // false.
                    if (info.isQueued()) {
                        view.setText(res.getString(R.string.download_status_waiting));
                        return true;
                    }
                    break;
                }
            }
        } else {
            // check for queued individual content items
            if (info.isQueued() && info.getState() < 1000) {
                // Outside all-bundle mode, queued items show the downloading-contents text only
                // while their state is below 1000.
                view.setText(res.getString(R.string.library_cell_download_status_downloading_contents));
                return true;
            }
        }

        // false means setText was not called, and the view keeps whatever text it had.
        return false;
    }
}
