/*
 * Turns a book bundle's table-of-contents data into Android intents and starts them with a
 * suitable back stack. Both intent builders open the bundle through LibraryManager with this
 * object as listener, and look up a ChapterItem in the book data. They hand that item to
 * ExhibitHostActivity and release the bundle in a finally block, so each bundle that was opened is
 * released even when an exception escapes. The listener callbacks are empty, and
 * startActivityWithStack is static and independent of any bundle.
 */
package com.dalnotix.android.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.AbstractExhibitActivity;
import com.dalnotix.android.ExhibitHostActivity;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.TocActivity;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;

import toc.ChapterData;

/**
 * Builds the intents that navigate to an exhibit or to the table of contents.
 */
public class NavigationManager implements ContentBundle.ContentBundleListener {
    /**
     * Exception thrown when the navigation target can't be resolved in the book.
     */
    public static class NavigationException extends Exception {
        public NavigationException(final String message) {
            super(message);
        }
    }

    private final int defaultTimeout = 30;

    public NavigationManager() {

    }

    /**
     * Starts the given intent, building a back stack beneath it when needed, and applies the
     * open/close transition.
     */
    public static void startActivityWithStack(
            final FragmentActivity activity,
            final Intent exhibitIntent,
            final int contentTypeCode,
            final boolean createTaskStack,
            final String bundleHistoryId
    ) {
        // Code 3 gets a two-level stack with MainActivity beneath the exhibit, ignoring
        // createTaskStack and bundleHistoryId, so Back from the exhibit lands on MainActivity.
        if (contentTypeCode == 3) {
            // only the main activity goes beneath the exhibit
            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);

            final Intent mainActivity = new Intent(activity, MainActivity.class);
            stackBuilder.addNextIntent(mainActivity);
            stackBuilder.addNextIntent(exhibitIntent);
            stackBuilder.startActivities();
        } else if (createTaskStack) {
            // With createTaskStack set, the stack is MainActivity, then TocActivity for the given
            // bundle history id, then the exhibit. Back therefore walks from the exhibit to the
            // contents and then to main.
            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);

            final Intent mainActivity = new Intent(activity, MainActivity.class);
            final Intent toc = new Intent(activity, TocActivity.class);
            toc.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);

            stackBuilder.addNextIntent(mainActivity);
            stackBuilder.addNextIntent(toc);
            stackBuilder.addNextIntent(exhibitIntent);
            stackBuilder.startActivities();
        } else {
            // Without a built stack, the exhibit goes on top of the calling activity's existing
            // task.
            activity.startActivity(exhibitIntent);
        }

        // This runs after every branch, so the same open/close animation applies whether one
        // activity or a whole stack was started.
        activity.overridePendingTransition(
                R.anim.activity_open_enter,
                R.anim.activity_close_exit
        );
    }

    @Override
    public void onUpgraded(final boolean isAvailable) {

    }

    @Override
    public void onWillUpgrade() {

    }

    /**
     * Resolves exhibitId in the bundle's book data, or uses the first item when exhibitId is null,
     * and returns the exhibit intent with fragmentId attached as an extra when one is given.
     * Missing book data or an unmatched id raises NavigationException instead of falling back. On
     * the first-item path the exception message prints exhibitId as null.
     */
    public Intent createExhibitIntent(
            final String exhibitId,
            final String fragmentId,
            final String bundleHistoryId,
            final LibraryManager libraryManager,
            final Context context
    ) throws NavigationManager.NavigationException, AbstractExhibitActivity.ExhibitContentException,
            LibraryException {
        ContentBundle contentBundle = null;
        try {
            contentBundle = libraryManager.openBundle(bundleHistoryId, this);
            final ChapterData bookData = contentBundle.getBookData();
            if (bookData == null) {
                throw new NavigationException("Toc is null when attempting to navigate to exhibit with id: " + exhibitId);
            }
            final ChapterData.ChapterItem tocItem;
            if (exhibitId != null) {
                tocItem = bookData.getItemById(exhibitId);
            } else {
                tocItem = bookData.getFirstItem();
            }

            if (tocItem == null) {
                throw new NavigationException("Cannot find exhibit with id: " + exhibitId);
            }
            //open the content
            final Intent intent = ExhibitHostActivity.createExhibitIntent(
                    contentBundle,
                    tocItem,
                    context
            );
            // A null intent is returned as it is, without the fragment extra.
            if ((fragmentId != null) && (intent != null)) {
                intent.putExtra("fragmentId", fragmentId);
            }
            return intent;
        } finally {
            // contentBundle stays null if openBundle threw, so only a bundle that was actually
            // opened is released.
            if (contentBundle != null) {
                libraryManager.releaseBundle(contentBundle, this);
            }
        }
    }

    /**
     * Create the correct intent for navigating directly to an exhibit or the table of contents.
     */
    public Intent createNavigationIntent(
            final String exhibitId,
            final String bundleHistoryId,
            final LibraryManager libraryManager,
            final Context context
    ) throws LibraryException {
        // Unlike createExhibitIntent, a null exhibitId, missing book data or an unmatched id does
        // not throw. The result falls back to the table of contents, or to MainActivity when
        // bundleHistoryId is also null.
        ContentBundle contentBundle = null;
        try {
            contentBundle = libraryManager.openBundle(bundleHistoryId, this);

            ChapterData.ChapterItem tocItem = null;

            final ChapterData bookData = contentBundle.getBookData();
            if ((exhibitId != null) && (bookData != null)) {
                tocItem = bookData.findItemById(exhibitId);
            }

            if (tocItem == null) {
                // If no exhibit is found, open the table of contents
                if (bundleHistoryId == null) {
                    // This should never ever happen
                    final Exception forceReport = new Exception("TocActivity cannot be opened with a null bundle history id");
                    // The exception is recorded in Crashlytics without being thrown, so navigation
                    // continues to the fallback below.
                    FirebaseCrashlytics.getInstance().recordException(forceReport);
                    // Recover by going to the main activity
                    final Intent intent = new Intent(context, MainActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing instance of the target activity in
                    // the task has the activities above it finished, rather than a new copy
                    // stacking on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    return intent;
                } else {
                    final Intent intent = new Intent(context, TocActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The bundle history id goes under the same extra key that
                    // startActivityWithStack passes to TocActivity.
                    intent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
                    return intent;
                }
            } else {
                // Otherwise, open the given exhibit
                final Intent exhibitIntent = ExhibitHostActivity.createExhibitIntent(
                        contentBundle,
                        tocItem,
                        context
                );

                return exhibitIntent;
            }
        } catch (final LibraryException e) {
            // Only LibraryException is logged and rethrown here, and the finally block still
            // releases the bundle afterwards.
            FirebaseCrashlytics.getInstance().recordException(e);
            throw e;
        } finally {
            if (contentBundle != null) {
                libraryManager.releaseBundle(contentBundle, this);
            }
        }
    }
}
