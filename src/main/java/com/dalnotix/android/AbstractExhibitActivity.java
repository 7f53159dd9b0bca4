/*
 * Provides the shared lifecycle for screens that show exhibits from one content bundle, which is
 * chosen by the bundleHistoryId intent extra. onCreate looks up the bundle, acquires its content
 * and watches for the title's removal; on a library error it sends the user back to MainActivity
 * instead. onResume registers with the lock manager, the content update manager and the sync
 * session, and onPause undoes each of those registrations. Exhibit HTML is opened through a
 * decrypting stream whose failure can start a bundle key renewal. While the renewal runs, one
 * progress dialog is shown until onRenewed or onRenewalFailed clears the renewing flag.
 */
package com.dalnotix.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import toc.ChapterData;
import app.drm.BundleLockManager;
import app.drm.BundleRenewalQueue;
import app.drm.DrmFile;
import app.sync.CsoSyncManager;
import app.library.CurrentTitleViewModel;
import app.library.CurrentTitleViewModelFactory;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.analytics.ReadingSessionTracker;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.CurrentTitleRemoval;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.cso.CsoStoreManager;
import com.dalnotix.android.library.ExternalStorageNotReadyException;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.ReadLocation;
import com.dalnotix.android.utils.EventObserver;
import com.dalnotix.android.utils.HtmlUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.Title;

import java.io.File;
import java.io.InputStream;

public abstract class AbstractExhibitActivity extends LoggedInActivity
	implements ContentBundle.ContentBundleListener, BundleLockManager.LimitListener, BundleRenewalQueue.RenewObserver 
{
    private static final String TAG = AbstractExhibitActivity.class.getSimpleName();
    
    /**
     * These four are filled from intent extras in initFromIntent. They stay null when the intent
     * has no chapterId extra or the content bundle could not be acquired, because initFromIntent
     * is then skipped.
     */
    protected String chapterId;
    protected String exhibitId;
    protected String fragmentId;
    protected String notationId;

    /**
     * Key for every lookup in the library, lock manager, update manager and sync session; it is
     * read once from the intent in onCreate.
     */
    protected String bundleHistoryId;
    /**
     * Acquired in onCreate and released in onDestroy. It stays null when acquisition throws, and
     * getBundleFile then returns null.
     */
    protected ContentBundle contentBundle;
    protected Bundle bundle;
    protected DalnotixApplication app;
    protected CsoSyncManager session;
    protected CsoStoreManager csoStoreManager;
    private ReadingSessionTracker analytics;
    private ProgressDialog progressDialog;
    private FirebaseCrashlytics crashlytics;

    CurrentTitleViewModel viewModel;

    /**
     * Called for each removal event from the view model. Only CurrentTitleRemoved shows the
     * unavailable-book toast and finishes the activity; other removal types change nothing. It
     * returns kotlin.Unit so it can serve as the body of the observer lambda.
     */
    private kotlin.Unit onCurrentTitleRemoval(CurrentTitleRemoval removal) {
        if (removal instanceof CurrentTitleRemoval.CurrentTitleRemoved) {
            Toast.makeText(getApplicationContext(), getString(R.string.unavailable_book), Toast.LENGTH_SHORT).show();
            finish();
        }
        return null;
    }
    /**
     * The given id is stored in notationId, the value getNotationId returns; chapterId is left
     * unchanged.
     */
    public void setCurrentChapter(String chapterId) {
        this.notationId = chapterId;
    }
    
    /**
     * Posted with runOnUiThread so the dialog is touched on the UI thread whatever thread delivers
     * the callback. Clearing renewing lets a later decryption failure start another renewal.
     */
    @Override
    public void onRenewed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renewing = false;
                dismissProgressDialog();
            }
            
        });
        
    }
    
    /**
     * Guards startRenewal so that a pending renewal is not queued twice. It is set in startRenewal
     * and cleared only by onRenewed or onRenewalFailed.
     */
    boolean renewing;

    /**
     * Removes this activity as the lock manager's listener for the bundle before showing the
     * alert, and onResume adds it back. The alert uses the same "adialog" tag as the renewal error
     * dialog.
     */
    @Override
    public void onConcurrentViewingLimitReached() {
        app.getContentRefresher().removeListener(bundleHistoryId, this);
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new AlertDialogFragment.AlertDialogFragmentBuilder(AbstractExhibitActivity.this)
                .setTitle(getString(R.string.concurrent_viewing_limit_reached_error_title))
                .setMessage(getString(R.string.concurrent_viewing_limit_reached_error_message))
                .setPositiveButtonText(getString(R.string.alert_dismiss_button_title))
                .setCustomListener(true)
                .build()
                .show(getSupportFragmentManager(), "adialog");
            }
        });
    }

    /**
     * Does nothing when no dialog exists. Nulling the field afterwards lets
     * showRenewalProgressDialog build a fresh dialog next time.
     */
    public void dismissProgressDialog() {
        if (progressDialog == null) {
            return;
        }
        
        progressDialog.dismiss();
        progressDialog = null;
    }
    protected Bundle getBundle() {
        return bundle;
    }
    public File getBundleFile() {
        return contentBundle != null ? contentBundle.getDirectory() : null;
    }
    /**
     * Looks the bundle up in the library on each call rather than using the cached bundle field.
     */
    public String getBundleName() {
        return mLibrary.getBundle(bundleHistoryId).title;
    }
    public ContentBundle getContentBundle() {
        return contentBundle;
    }

    @Override public void onUpgraded(boolean isActive) { }
    protected ReadingSessionTracker getAnalytics() {
        return analytics;
    }

    @Override public void onWillUpgrade() { }
    public String getNotationId() {
        return notationId;
    }
	public Title getBundleTitleInfo() {
		return mLibrary.getTitleSummary(bundleHistoryId);
	}
	
	public String getBundleHistoryId() {
        return bundleHistoryId;
    }
    public String getExhibitId() {
        return exhibitId;
    }
    /**
     * Logs an exhibit view event, except for notation hosts.
     */
    protected void logExhibitView(String exhibitId) {
    	
        // Reads bundle.commit, so the bundle field must be non-null when this runs. Both the
        // current exhibitId field and the argument are passed, and the field itself is not updated
        // here.
        if (!(this instanceof ReaderNotationHost)) {
		    Title tInfo = getBundleTitleInfo();
		    app.logEvent(
		            new EventInfo.ExhibitView(bundleHistoryId, chapterId, 
		                    this.exhibitId, exhibitId, 
		                    tInfo.latestRevision, tInfo.shortName, tInfo.trackName, 
		                    this.bundle.commit));
        }
    }
    public InputStream openExhibitStream(File exhibitFile)
    {
        // Wrapping the file as a DrmFile sends exhibit files through the same decryption and
        // renewal handling as other HTML.
        DrmFile exhibitDrmFile = new DrmFile(exhibitFile);
        return openHtmlStream(exhibitDrmFile);
    }

    public InputStream openHtmlStream(DrmFile drmFile) {


        // The key is the library's index id for this bundle. The user key is null when there is no
        // API context. The config version is what the callback below increments on each failure.
        String bundleHistoryId = getBundleHistoryId();
        String key = mLibrary.getIndexId(bundleHistoryId);
        String userKey = app.getApiContext() != null ? app.getApiContext().getUserKey() : null;
        int configVersion = app.getConfigVersion();


        // On decryption failure, count the attempt and renew the bundle key; no callback after two attempts
        HtmlUtils.DecryptionCallback callback = configVersion >= 2 ? null: new HtmlUtils.DecryptionCallback() {
            @Override
            public void onFailure() {
                // The increment uses the version captured when the stream was opened. Starting at
                // 0, a failure stores 1 and renews; the next open still gets a callback, and its
                // failure stores 2; later opens pass a null callback, so no further renewal starts
                // from here.
                app.setConfigVersion(configVersion + 1);
                AbstractExhibitActivity.this.startRenewal();

            }
        };

        return HtmlUtils.openDecryptedStream(drmFile, key, userKey, callback);
    }

    @Override
    public void onRenewalFailed() {
        // Unregisters from the content update manager for this bundle, and onResume registers
        // again. The UI work is posted so the dialogs are handled on the UI thread.
        app.getContentUpdateManager().removeObserver(bundleHistoryId, this);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renewing = false;
                dismissProgressDialog();
                UiHelper.showSimpleDialog(AbstractExhibitActivity.this, null, getString(R.string.bundle_key_renewal_error_message), true, "adialog");
            }
        });
    }

    public void startRenewal() {
        // Returns early while a renewal is pending, so repeated decryption failures queue the
        // bundle once. The dialog is shown on the UI thread, while enqueue runs on the calling
        // thread.
        if (renewing) {
            return;
        }
        renewing = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRenewalProgressDialog();
            }
        });

        app.getContentUpdateManager().enqueue(bundleHistoryId);
    }

    protected void initFromIntent(Intent intent) {

        // Missing extras leave the matching fields null. The Crashlytics keys tag crash reports
        // with the open book and fall back to empty strings when bundle is null.
        chapterId = intent.getStringExtra("chapterId");
        exhibitId = intent.getStringExtra("exhibitId");
        fragmentId = intent.getStringExtra("fragmentId");
        notationId = intent.getStringExtra("notationId");
        crashlytics.setCustomKey("book_name", bundle != null? bundle.title: "");
        crashlytics.setCustomKey("bundle_history_id", bundleHistoryId);
        crashlytics.setCustomKey("bundle_id",bundle!= null? bundle.s9id: "");
        crashlytics.setCustomKey("chapter_id", chapterId);
        crashlytics.setCustomKey("exhibit_id", exhibitId);
        ValueRegistry.register("CURRENT_BOOK_BUNDLE_HISTORY_ID ",bundleHistoryId);



        if (shouldRecordReadLocation()) {
            // new Handler() binds to the calling thread's looper, so the write runs there after
            // 3000 ms. Only the exhibitId is stored as the last read location, and the field is
            // read when the delay ends, not when it is posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReadLocation rlocation = new ReadLocation();
                    rlocation.exhibitId = exhibitId;
                    mLibrary.setLastReadLocation(getBundleHistoryId(), rlocation);
                }
            }, 3000);
        }
    }

    /**
     * Subclasses can return false to skip saving the last read location.
     */
    protected boolean shouldRecordReadLocation() {
        return true;
    }

    public void showRenewalProgressDialog() {
        // Returns when a dialog already exists, so startRenewal and the onResume observer cannot
        // stack a second one. Cancelling the dialog finishes the activity.
        if (progressDialog != null) {
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.bundle_key_renewal_modal_progress_dialog_title));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        progressDialog.show();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = DalnotixApplication.get2(this);
        session = mDalnotixContext.getSyncManager();
        csoStoreManager = mDalnotixContext.getCsoStoreManager();
        crashlytics = FirebaseCrashlytics.getInstance();
        Intent intent = getIntent();

        bundleHistoryId = intent.getStringExtra("bundleHistoryId");
        // The bundle is looked up before the try block, so it is set even when acquiring the
        // content fails.
        bundle =mLibrary.getBundle(bundleHistoryId);

        try {

            // Passes this activity as the ContentBundleListener; the acquisition is paired with
            // releaseBundle in onDestroy.
            contentBundle = mLibraryManager.acquireContentBundle(bundleHistoryId, this);
            CurrentTitleViewModelFactory currentTitleViewModelFactory = new CurrentTitleViewModelFactory(bundleHistoryId,mLibraryManager);

            ViewModelProvider provider = new ViewModelProvider(this,currentTitleViewModelFactory);
            viewModel = provider.get(CurrentTitleViewModel.class);
            viewModel.currentTitleRemoval().observe(this, new EventObserver(removal -> onCurrentTitleRemoval((CurrentTitleRemoval) removal)));

        }
        catch (final LibraryException exception) {
            LogUtils.logDebugWithThrowable(TAG, null, exception);

            int message;
            // Unready external storage gets its own message; every other LibraryException shows
            // the generic loading error.
            if (exception instanceof ExternalStorageNotReadyException) {
                message = R.string.error_loading_library_content_sd_card_not_ready;
            } else {
                message = R.string.error_loading_library_content;
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

            // Return the user to MainActivity
            Intent mainActivity = new Intent(this, MainActivity.class);
            // CLEAR_TOP returns to an existing MainActivity in the task instead of stacking
            // another. The return skips analytics and initFromIntent, and contentBundle stays
            // null, so onDestroy releases nothing.
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivity);
            finish();
            return;
        }
        analytics = mDalnotixContext.getHistoryTracker(bundleHistoryId);
        // Both conditions are needed: initFromIntent is skipped when the intent has no chapterId
        // extra or the content bundle was not acquired.
        if (intent.hasExtra("chapterId") && contentBundle != null) {
            initFromIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {

        if(contentBundle != null) {
            // A failed release is turned into a Crashlytics report and a log entry, so destruction
            // still reaches super.onDestroy.
            try {
                mLibraryManager.releaseBundle(contentBundle, this);
            } catch (IllegalArgumentException exception) {
                crashlytics.recordException(exception);
                LogUtils.logError(TAG, "Attempting to release a bundle that is not observed, or bundle is invalid.");

            }
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Undoes each registration made in onResume: the sync root, the update observer, the lock
        // listener, the lock and the running lock manager.
        session.removeRootId(bundleHistoryId);
        app.getContentUpdateManager().removeObserver(bundleHistoryId, this);
        BundleLockManager lockManager = app.getContentRefresher();
        lockManager.removeListener(bundleHistoryId, this);
        lockManager.release(bundleHistoryId);
        lockManager.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Crashlytics keys and the registry value are set again so they point at this bundle
        // whenever the screen resumes.
        crashlytics.setCustomKey("book_name", bundle != null? bundle.title: "");
        crashlytics.setCustomKey("bundle_history_id", bundleHistoryId);
        crashlytics.setCustomKey("bundle_id",bundle!= null? bundle.s9id: "");
        crashlytics.setCustomKey("chapter_id", chapterId);
        crashlytics.setCustomKey("exhibit_id", exhibitId);
        ValueRegistry.register("CURRENT_BOOK_BUNDLE_HISTORY_ID ",bundleHistoryId);
        BundleLockManager lockManager = app.getContentRefresher();
        // The lock manager is started before the listener is added and the lock acquired. The
        // update observer's Runnable shows the renewal dialog.
        lockManager.start();
        lockManager.addListener(bundleHistoryId, this);
        lockManager.acquire(bundleHistoryId);
        app.getContentUpdateManager().addObserver(
                new Runnable() {

                    @Override
                    public void run() {
                        showRenewalProgressDialog();
                    }
                    
                }, 
                bundleHistoryId, this);
        session.addRootId(bundleHistoryId);
    }
    
    public static class ExhibitNotSupportedException extends LibraryException {
        public ExhibitNotSupportedException(String msg) {
            super(msg);
        }
    }

    public static class ExhibitContentException extends ContentException {
        private ChapterData.ChapterItem chapter;
        private String      title;
        /**
         * chapter must be non-null because its id goes into the message. For example, chapter id
         * "c7" and title "Biology" give "Chapter id=c7, title=Biology".
         */
        public ExhibitContentException(Exception cause, String bundleTitle, ChapterData.ChapterItem chapter) {
            super("Chapter id=" + chapter.id + ", title=" + bundleTitle, cause);
            this.chapter = chapter;
            this.title = bundleTitle;
        }
        public ChapterData.ChapterItem getChapter() { return chapter; }
        public String getTitle() { return title; }
    }
    
}
