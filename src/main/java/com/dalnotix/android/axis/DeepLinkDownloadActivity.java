/*
 * Runs the screen a content deep link lands on: it finds the linked exhibit's chapter, makes sure
 * that chapter is downloaded, and then opens the exhibit. onResume calls initDownloadInfo, which
 * reads the bundle's download state and, once the bundle's table of contents is present, resolves
 * mExhibitId into mChapterId and mExhibitTitle. updateDownloadStatus then starts the next step: a
 * table-of-contents download, a chapter download, or a delayed launch of the reader. The
 * DownloadListener callbacks feed every later state change back into updateDownloadStatus. Exactly
 * one analytics event is logged per outcome: the opened event, or the lazily created errored
 * event.
 */
package com.dalnotix.android.axis;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.icu.text.NumberFormat;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.library.DownloadListener;

import com.dalnotix.android.BundleHistoryBaseActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.library.DownloadState;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.android.utils.BitmapLoader;
import com.dalnotix.android.utils.DisplayUtils;
import com.dalnotix.android.utils.DownloadStatusUtils;
import com.dalnotix.android.utils.HtmlUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.UriUtils;
import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.EventInfo;

import java.util.Locale;

import toc.ChapterData;

/**
 * The activity is its own DownloadListener. It registers itself with mLibraryManager only while a
 * download is queued or running for it, and unregisters in onPause and on every terminal callback.
 */
public class DeepLinkDownloadActivity extends BundleHistoryBaseActivity implements
        DownloadListener {


    /**
     * The extras read from the launching intent; the first two are also reused as keys for saved
     * instance state.
     */
    public static final String EXHIBIT_ID_KEY = "com.dalnotix.android.EXHIBIT_ID_KEY";
    public static final String CHAPTER_ID_KEY = "com.dalnotix.android.CHAPTER_ID_KEY";
    public static final String LOGGED_IN_KEY = "com.dalnotix.android.LOGGED_IN";
    public static final String SITE_MISMATCH_KEY ="com.dalnotix.android.SITE_MISMATCH_KEY";
    /**
     * ROUNDED_CORNER_RADIUS_DP is converted to pixels for the title thumbnail.
     * OPEN_READER_DELAY_MILLIS is how long the "opening" label stays visible before the reader
     * starts.
     */
    private static final String TAG = DeepLinkDownloadActivity.class.getSimpleName();
    private static final float ROUNDED_CORNER_RADIUS_DP = 2;
    private static final int OPEN_READER_DELAY_MILLIS = 1500;

    /**
     * Set from the intent, or replaced by the first exhibit when the requested one is missing or
     * none was given.
     */
    private String mExhibitId;
    /**
     * Stays null until initDownloadInfo resolves the exhibit from the table of contents; once set,
     * later calls use it directly.
     */
    private String mChapterId;
    private String mDocumentTitle;
    /**
     * Null until a chapter is resolved; getContentTitle falls back to mDocumentTitle until then.
     */
    private String mExhibitTitle;
    /**
     * Always created in onCreate. The errored event is only created on demand, and its presence is
     * what later selects the error paths.
     */
    private EventInfo.DeepLinkOpened mDeepLinkOpenedEvent;
    private EventInfo.DeepLinkErrored mDeepLinkErroredEvent;

    //region activity view elements
    private TextView mMessageView;
    /**
     * Shown in place of mDownloadButton while downloading; the two are swapped by
     * showDownloadingUi and hideDownloadingUi.
     */
    private View mActionableUiGroupView;
    private TextView mDownloadProgressTextView;
    private Button mDownloadButton;
    private ImageView mTitleThumbnailImageView;
    //endregion

    DalnotixApplication mApplication;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApplication = DalnotixApplication.get(this);

        mDeepLinkOpenedEvent = new EventInfo.DeepLinkOpened();
        mDeepLinkOpenedEvent.contentDownloaded = false;
        // Missing extras default to logged in and to no site mismatch.
        mDeepLinkOpenedEvent.loggedIn = getIntent().getBooleanExtra(LOGGED_IN_KEY, true);
        mDeepLinkOpenedEvent.siteMismatch = getIntent().getBooleanExtra(SITE_MISMATCH_KEY, false);
        // The link URL comes from the intent's data URI, so this screen expects to be launched
        // with one.
        mDeepLinkOpenedEvent.linkUrl = getIntent().getData().toString();

        mExhibitId = getIntent().getStringExtra(EXHIBIT_ID_KEY);
        // The intent's exhibit id takes priority; saved state is used only when the intent lacks
        // one.
        if (mExhibitId == null && savedInstanceState != null) {
            mExhibitId = savedInstanceState.getString(EXHIBIT_ID_KEY);
        }

        // The chapter id is only ever restored, never read from the intent, so a fresh launch
        // always resolves it in initDownloadInfo.
        if (savedInstanceState != null) {
            mChapterId = savedInstanceState.getString(CHAPTER_ID_KEY);
        }

        // Without a bundle for this history id there is nothing to show, so the activity finishes
        // before the layout is inflated.
        com.dalnotix.s9object.Bundle bundle = mLibrary.getBundle(getBundleHistoryId());
        if (bundle == null) {
            finish();
            return;
        }

        mDocumentTitle = bundle.title;
        setContentView(R.layout.chapter_download);

        mMessageView = (TextView) findViewById(R.id.stub_exhibit_message);
        mDownloadButton = (Button) findViewById(R.id.stub_exhibit_download_button);
        // Initial layout: download button visible and the downloading group hidden. The show/hide
        // helpers depend on this starting state because they check the button's visibility.
        mDownloadButton.setVisibility(View.VISIBLE);
        mTitleThumbnailImageView = (ImageView) findViewById(R.id.stub_exhibit_title_thumbnail);
        findViewById(R.id.stub_exhibit_chapter_thumbnail_group).setVisibility(View.GONE);
        mActionableUiGroupView = findViewById(R.id.stub_exhibit_downloading_indicator_group);
        mActionableUiGroupView.setVisibility(View.GONE);
        mDownloadProgressTextView = (TextView) findViewById(R.id.stub_exhibit_downloading_progress_label);


        Brand axisBrand = mApplication.getAxisManager().getAxis().brand;
        // A darkColorInt of 0 is treated as "no brand colour", and the button keeps its default
        // background.
        if (axisBrand != null && axisBrand.darkColorInt != 0) {
            mDownloadButton.setBackgroundColor(axisBrand.darkColorInt);
        }

        setupActionBar(bundle.thumbnailId);

        // Density conversion, for example 2 dp at a display density of 3.0 gives 6 px, truncated
        // to int.
        int cornerRadius = (int) DisplayUtils.dpToPx(ROUNDED_CORNER_RADIUS_DP,
                getResources().getDisplayMetrics()
        );
        // The thumbnail is requested at the ImageView's layout width and height.
        ViewGroup.LayoutParams thumbnailViewParams = mTitleThumbnailImageView.getLayoutParams();
        mDalnotixContext.getBitmapLoader()
                  .loadRoundedRadius(
                            bundle.thumbnailId,
                          thumbnailViewParams.width,
                          thumbnailViewParams.height,
                            cornerRadius,
                           getResources().getDisplayMetrics(),
                          new BitmapLoader.BitmapCallback() {
                      @Override
                      public void onBitmap(final Bitmap bitmap) {
                          // runOnUiThread makes sure the ImageView is touched on the UI thread,
                          // whichever thread the loader calls back on.
                          runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  mTitleThumbnailImageView.setImageBitmap(bitmap);
                              }
                          });
                      }

                      // On failure the thumbnail view is left as the layout defines it.
                      @Override
                      public void onFailure() {
                      }
                  });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-evaluated on every resume, so returning to the screen re-registers this listener if a
        // download is still queued. A null result means the content cannot be resolved, and the
        // error dialog is shown.
        DownloadState downloadInfo = initDownloadInfo(null);
        if (downloadInfo != null) {
            updateDownloadStatus(downloadInfo);
        } else {
            goToBookHomeOnError();
        }
    }

    @Override
    protected void onPause() {
        // Reads the bundle-level state (chapter id null), not the chapter state.
        DownloadState createDownloadState = mLibraryManager.createDownload(getBundleHistoryId(),
                null
        );
        // keep the download going in the background while it is still unfinished
        if (createDownloadState != null && createDownloadState.getState() > 0 &&
                createDownloadState.getState() < 1000) {
            // The detached listener holds only the application context and plain ids. It can
            // therefore start the chapter download after this activity is gone, once the bundle
            // download finishes.
            mLibraryManager.addTitleListener(
                    getBundleHistoryId(),
                new DetachedDownloadListener(
                    getBundleHistoryId(), mExhibitId,
                        mLibraryManager, getApplicationContext()
                    )
            );
        }

        // After this call, download callbacks no longer reach the paused activity's views.
        mLibraryManager.removeListener(this);

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the resolved chapter id lets a recreated activity skip the table-of-contents
        // lookup.
        outState.putString(EXHIBIT_ID_KEY, mExhibitId);
        outState.putString(CHAPTER_ID_KEY, mChapterId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation goes to the parent activity with the bundle history id attached, then
            // closes this screen.
            case android.R.id.home:
                Intent upIntent = getParentActivityIntent();
                upIntent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", getBundleHistoryId());
                startActivity(upIntent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDownloadCancelled(DownloadState downloadInfo) {
        mLibraryManager.removeListener(this);

        updateDownloadStatus(downloadInfo);
    }

    @Override
    public void onDownloadFailed(DownloadState downloadInfo) {
        mLibraryManager.removeListener(this);

        updateDownloadStatus(downloadInfo);
    }

    @Override
    public void onDownloadFinished(DownloadState downloadInfo) {
        mLibraryManager.removeListener(this);

        updateDownloadStatus(downloadInfo);
    }

    @Override
    public void onDownloadProgress(DownloadState downloadInfo) {
        // Locale-aware integer formatting with no fractional digits, so a progress of 42 prints as
        // "42" in the user's number format.
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault(
                Locale.Category.FORMAT),
                NumberFormat.INTEGERSTYLE
        );
        format.setMaximumFractionDigits(0);
        switch (downloadInfo.getState()) {
            case 500:
                // State 500 passes the weight pair 0.25 and 0.75 to the helper; state 400 passes
                // 0.75 and 0. Both results go into the same label string.
                int downloadProgress = DownloadStatusUtils.computeProgressPercent(downloadInfo,
                        0.25,
                        0.75
                );
                int currentProgressStringResourceId = R.string
                        .downloading_with_progress_button_title;

                mDownloadProgressTextView.setText(getString(currentProgressStringResourceId,
                        format.format(downloadProgress)
                ));
                break;

            case 400:
                downloadProgress = DownloadStatusUtils.computeProgressPercent(downloadInfo,
                        0.75,
                        0
                );
                currentProgressStringResourceId = R.string.downloading_with_progress_button_title;

                mDownloadProgressTextView.setText(getString(currentProgressStringResourceId,
                        format.format(downloadProgress)
                ));
                break;

            // waiting for a retry
            case 1100:
                // Remaining wait is max progress minus current progress. The cast applies before
                // the division by 1000, and integer division truncates: max 10000 and progress
                // 5500 give 4500, shown as 4.
                long retryTimeRemaining = (long) (downloadInfo.getMaxProgress() -
                        downloadInfo.getProgress());
                mDownloadProgressTextView.setText(getString(R.string.pending_retry_button_title,
                        (int) retryTimeRemaining / 1000
                ));
                break;

        }
    }

    @Override
    public void onDownloadQueued(DownloadState downloadInfo) {
        updateDownloadStatus(downloadInfo);
    }


    /**
     * Three branches: state 1000 moves to the next step, a state that is not queued shows the
     * download button, and a queued state shows progress.
     */
    private void updateDownloadStatus(final DownloadState info) {
        // 1000: download finished
        if (info.getState() == 1000) {
            // When the finished state covers all bundles, initDownloadInfo is re-run with it to
            // resolve the chapter, and then that chapter's download starts.
            if (info.isAllBundles()) {
                DownloadState downloadState = initDownloadInfo(info);
                if (downloadState != null) {
                    downloadChapter();
                } else {
                    goToBookHomeOnError();
                }
            } else {
                // The errored event exists here only if initDownloadInfo substituted the first
                // exhibit for a missing one. The user sees an explanatory dialog before the reader
                // opens.
                if (mDeepLinkErroredEvent != null) {
                    goToFirstExhibitOnError();
                } else {
                    mDownloadProgressTextView.setText(R.string.opening_exhibit);
                    // Posting on the label's view runs the launch on the UI thread after the
                    // "opening" text has been visible for OPEN_READER_DELAY_MILLIS.
                    mDownloadProgressTextView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startExhibitActivity();
                        }
                    }, OPEN_READER_DELAY_MILLIS);
                }
            }
        } else if (!info.isQueued()) {
            // Neither finished nor queued: restore the button and wait for the user to start a
            // download.
            hideDownloadingUi();
            mMessageView.setText(HtmlUtils.fromHtml(
                    getString(R.string.content_not_downloaded, getContentTitle())));
            mDownloadButton.setText(getString(R.string.download_now_button_title));
            mDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDownloadingUi();

                    // The choice comes from the state this button was built for: with a chapter id
                    // it downloads the chapter, without one it first fetches the table of
                    // contents.
                    if (info.chapterId != null) {
                        downloadChapter();
                    } else {
                        downloadToc();
                    }
                }
            });
        } else {
            // Already queued: listen for the exact bundle and chapter the state refers to.
            mMessageView.setText(HtmlUtils.fromHtml(getString(R.string.content_downloading,
                    getContentTitle()
            )));
            mLibraryManager.addBundleListener(info.bundleHistoryId, info.chapterId, this);
            showDownloadingUi();
        }
    }

    private void hideDownloadingUi() {
        // Acts only when the downloading UI is showing, so repeated calls change nothing.
        if (mDownloadButton.getVisibility() == View.GONE) {
            mActionableUiGroupView.setVisibility(View.GONE);
            mDownloadButton.setVisibility(View.VISIBLE);
        }
    }

    private void showDownloadingUi() {
        // Acts only when the button is still visible; it also resets the button text for the next
        // time it is shown.
        if (mDownloadButton.getVisibility() != View.GONE) {
            mDownloadButton.setText(R.string.downloading_button_title);
            mDownloadButton.setVisibility(View.GONE);
            mActionableUiGroupView.setVisibility(View.VISIBLE);
        }
    }

    private String getContentTitle() {
        // Shows the exhibit's title once a chapter has been resolved; until then it shows the
        // bundle's title.
        return (mExhibitTitle == null) ? mDocumentTitle : mExhibitTitle;
    }

    private void downloadChapter() {
        // The listener is added before the download starts, so callbacks fired as soon as it
        // starts can reach this activity.
        mLibraryManager.addBundleListener(getBundleHistoryId(), mChapterId, this);
        mLibraryManager.startChapterDownload(this, getBundleHistoryId(), mChapterId);
    }

    private void downloadToc() {
        // Table-of-contents progress is tracked through a title-level listener rather than a
        // chapter one.
        mLibraryManager.addTitleListener(getBundleHistoryId(), this);
        mLibraryManager.startTocDownload(this, getBundleHistoryId());
    }

    /**
     * Initializes our member download information (chapter id, exhibit id and title) and returns
     * the latest {@link DownloadState} for this content.
     *
     * @param bundleDownloadState The latest BundleDownloadState for this content, if available.
     *                            Null can be passed in, in which case the latest download state is requested
     *                            from the LibraryManager.
     * @return The latest {@link DownloadState} for this content, or null if a problem occurred.
     */
    private DownloadState initDownloadInfo(DownloadState bundleDownloadState) {
        // With a known chapter the chapter's own state is returned, and the passed-in state is
        // ignored.
        if (mChapterId != null) {
            return mLibraryManager.createDownload(getBundleHistoryId(), mChapterId);
        } else {
            if (bundleDownloadState == null) {
                bundleDownloadState = mLibraryManager.createDownload(getBundleHistoryId(),null);
            }
            if (bundleDownloadState == null) {
                return null;
            } else if (bundleDownloadState.getState() == 1000) {
                try {
                    ChapterData pdTocData = mLibraryManager.openBundle(getBundleHistoryId(), null).getToc();
                    ChapterData.ChapterItem data = null;
                    if (mExhibitId != null) {
                        try {
                            // A missing exhibit is reported by ContentException. The first exhibit
                            // is used instead, and the redirect is recorded on the errored event,
                            // which also routes later steps through goToFirstExhibitOnError.
                            data = pdTocData.findExhibit(mExhibitId);
                        } catch (ContentException e) {
                            // mExhibitId was not found. Launch the first Exhibit instead.
                            LogUtils.logDebug(TAG, "Failed to find Exhibit " + mExhibitId);
                            data = pdTocData.getFirstExhibit();
                            if (data != null) {
                                mExhibitId = data.exhibitId;
                                getDeepLinkErroredEvent().redirectReason = "EXHIBIT_NOT_FOUND";
                                getDeepLinkErroredEvent().redirectDestination =
                                        UriUtils.buildPageUri(mExhibitId, getBundleHistoryId(),
                                        mApplication);
                            }
                        }
                    } else {
                        // mExhibitId was not specified. Load the first Exhibit.
                        data = pdTocData.getFirstExhibit();
                        if (data != null) {
                            mExhibitId = data.exhibitId;
                            // An unspecified exhibit is not an error, so the redirect is recorded
                            // on the opened event.
                            mDeepLinkOpenedEvent.redirectReason = "EXHIBIT_UNSPECIFIED";
                            mDeepLinkOpenedEvent.redirectDestination =
                                    UriUtils.buildPageUri(mExhibitId, getBundleHistoryId(),
                                    mApplication);
                        }
                    }

                    // If the table of contents has no exhibits, data stays null and the method
                    // falls through to return null, which callers turn into the book-home error
                    // dialog.
                    if (data != null) {
                        mChapterId = data.chapterId;
                        mExhibitTitle = data.getTitle(this);

                        return mLibraryManager.createDownload(getBundleHistoryId(), mChapterId);
                    }
                } catch (LibraryException e) {
                    // A bundle that cannot be opened is logged and ends in a null return.
                    LogUtils.logDebugWithThrowable(
                            TAG,
                            "Failed to obtain content bundle for " + getBundleHistoryId(),
                            e
                    );
                }
            } else {
                // An unfinished bundle state usually carries no chapter id, so a click in
                // updateDownloadStatus starts a table-of-contents download.
                return bundleDownloadState;
            }
        }

        return null;
    }

    /**
     * Opens the reader at mExhibitId and logs exactly one event: the errored one if it exists,
     * otherwise the opened one. The activity then finishes, so going back skips this screen. A
     * navigation or library failure falls back to the book-home error.
     */
    private void startExhibitActivity() {
        try {
            Intent intent = mApplication.getNavigationIntent(
                    getApplicationContext(),
                    mExhibitId,
                    null,
                    getBundleHistoryId()
            );
            intent.putExtra("homeButtonState", 1);
            startActivity(intent);
            if (mDeepLinkErroredEvent != null) {
                mApplication.logEvent(mDeepLinkErroredEvent);
            } else {
                mApplication.logEvent(mDeepLinkOpenedEvent);
            }
            finish();
        } catch (NavigationManager.NavigationException | LibraryException e) {
            goToBookHomeOnError();
        }
    }

    /**
     * Created at most once and built from the opened event. Creating it is what flags the deep
     * link as errored for updateDownloadStatus and startExhibitActivity.
     */
    private EventInfo.DeepLinkErrored getDeepLinkErroredEvent() {
        if (mDeepLinkErroredEvent == null) {
            mDeepLinkErroredEvent = new EventInfo.DeepLinkErrored(mDeepLinkOpenedEvent);
        }

        return mDeepLinkErroredEvent;
    }

    private void goToFirstExhibitOnError() {
        // The dialog cannot be cancelled. Its click listener calls startExhibitActivity, which
        // opens the substituted first exhibit and logs the errored event.
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .e(R.string.invalid_exhibitid_error)
                .setCancelable(false)
                .i(
                        R.string.alert_dismiss_button_title,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                startExhibitActivity();
                            }
                        }
                )
                .p();
    }

    private void goToBookHomeOnError() {
        // This overwrites any earlier redirect on the errored event with the book URI and logs it
        // right away, before the user dismisses the dialog.
        getDeepLinkErroredEvent().redirectReason = "EXHIBIT_NOT_FOUND";
        getDeepLinkErroredEvent().redirectDestination = UriUtils.buildBookUri(getBundleHistoryId(),
                mApplication
        );
        mApplication.logEvent(getDeepLinkErroredEvent());

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .e(R.string.exhibit_load_error)
                .setCancelable(false)
                .i(
                        R.string.alert_dismiss_button_title,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Leaving the dialog returns to the parent screen for this bundle
                                // and closes this activity.
                                Intent upIntent = getParentActivityIntent();
                                upIntent.putExtra(
                                        "com.dalnotix.android.BUNDLE_HISTORY_ID_KEY",
                                        getBundleHistoryId()
                                );
                                startActivity(upIntent);
                                finish();
                            }
                        }
                )
                .p();
    }

    /**
     * Updates the DeepLinkDownloadActivity's ActionBar with the title icon Bitmap associated with
     * the given titleIconUrl as the "home" button
     *
     * @param titleIconUrl {@link String} id of the Bitmap to display
     */
    private void setupActionBar(String titleIconUrl) {
        // The bundle's icon replaces the home button image once it loads.
        ActionBar actionBar = getSupportActionBar();
        actionBar.B(false);

        // Both the requested icon size and its side padding come from dimension resources,
        // truncated to whole pixels.
        final int dimensions = (int) getResources().getDimension(R.dimen.back_home_icon_dimensions);
        final int horizontalPadding = (int) getResources().getDimension(
                R.dimen.back_home_icon_horizontal_padding
        );
        BitmapLoader.BitmapCallback callback = new BitmapLoader.BitmapCallback() {
            @Override
            public void onBitmap(final Bitmap b) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The home view is looked up by the platform home id when the bitmap
                        // arrives; its top and bottom padding are kept.
                        ImageView imageView = (ImageView) findViewById(android.R.id.home);
                        imageView.setImageBitmap(b);
                        //Add extra left and right padding to give the icon room to breathe
                        imageView.setPadding(
                                horizontalPadding,
                                imageView.getPaddingTop(),
                                horizontalPadding,
                                imageView.getPaddingBottom()
                        );
                    }
                });
            }

            @Override
            public void onFailure() {
                // A load failure is only logged, and the action bar keeps its default home
                // appearance.
                LogUtils.logError(TAG, "requested Bitmap: " + titleIconUrl + " failed to load");
            }
        };

        mDalnotixContext.getBitmapLoader().loadRounded(
                titleIconUrl,
                dimensions,
                dimensions,
                getResources().getDisplayMetrics(),
                callback
        );
    }

    @Override
    public void onUpdateUnpacked(DownloadState downloadInfo) {
        // not implemented
    }


    /**
     * Static, so it keeps no reference to the activity. onPause registers it when a bundle
     * download is still running so the chapter download can follow without the UI. It only acts on
     * onDownloadFinished.
     */
    static class DetachedDownloadListener implements DownloadListener {
        String mBundleHistoryId;
        String mExhibitId;
        LibraryManager mLibraryManager;
        Context mContext;

        DetachedDownloadListener(
                String bundleHistoryId, String exhibitId,
                LibraryManager libraryManager, Context context
        ) {
            mBundleHistoryId = bundleHistoryId;
            mExhibitId = exhibitId;
            mLibraryManager = libraryManager;
            mContext = context;
        }

        @Override
        public void onDownloadCancelled(DownloadState downloadInfo) {

        }

        @Override
        public void onDownloadFailed(DownloadState downloadInfo) {
        }

        @Override
        public void onDownloadFinished(DownloadState downloadInfo) {
            // It unregisters before doing work, so a finished bundle triggers at most one chapter
            // download from this listener.
            mLibraryManager.removeListener(this);

            try {
                ChapterData pdTocData = mLibraryManager.openBundle(mBundleHistoryId, null).getToc();
                ChapterData.ChapterItem data = null;
                // This mirrors initDownloadInfo: the requested exhibit is used if one was given,
                // otherwise the first exhibit. No errored event is recorded here.
                if (mExhibitId != null) {
                    data = pdTocData.findExhibit(mExhibitId);
                } else {
                    data = pdTocData.getFirstExhibit();
                    if (data != null) {
                        mExhibitId = data.exhibitId;
                    }
                }
                if (data != null) {
                    // The chapter download is started with the stored application context, because
                    // the activity may no longer exist.
                    mLibraryManager.startChapterDownload(mContext, mBundleHistoryId, data.chapterId);
                }
            } catch (LibraryException e) {
                // Failure to open the bundle is only logged; no chapter download is started.
                LogUtils.logDebugWithThrowable(TAG, "Failed to obtain content bundle for " + mBundleHistoryId, e);
            }
        }

        @Override
        public void onDownloadProgress(DownloadState downloadInfo) { }

        @Override
        public void onDownloadQueued(DownloadState downloadInfo) { }

        @Override
        public void onUpdateUnpacked(DownloadState downloadInfo) {
            // not implemented
        }
    }
}
