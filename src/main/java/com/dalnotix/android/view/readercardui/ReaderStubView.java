/*
 * Stub shown for a chapter in place of its content, offering to open the store, download the
 * chapter or start reading. bindExhibit looks up the chapter, checks ownership and asks the
 * library manager for a download state. updateForDownload turns that state into a message and a
 * button action, and registers this view as a download listener while a download runs. The
 * DownloadListener callbacks then update the progress text, and on cancel, failure or finish they
 * unregister and run updateForDownload again. onFinishInflate, setStartReadingClickListener and
 * bindExhibit must run before the other methods, since they supply the views, the start-reading
 * action and the services instance.
 */
package com.dalnotix.android.view.readercardui;

import android.content.Context;
import android.graphics.Bitmap;
import android.icu.text.NumberFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.library.DownloadListener;
import app.resources.IdResources;
import app.resources.StringResources;

import com.dalnotix.android.AppServices;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.library.DownloadState;
import com.dalnotix.android.utils.BitmapLoader;
import com.dalnotix.android.utils.DisplayUtils;
import com.dalnotix.android.utils.HtmlUtils;
import com.dalnotix.android.utils.MarkupFormatter;
import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.Bundle;
import toc.ChapterData;

import java.util.Locale;

public class ReaderStubView extends PreviewableViewContainer implements PreviewScrollView.PreviewCondition, DownloadListener {

    private ImageView chapterThumbnail, titleThumbnail;
    private StoreListener storeListener;
    private View.OnClickListener startReadingListener;
    private String exhibitId;
    private String chapterId;
    private String exhibitTitle;
    private Button downloadButton;
    private TextView downloadProgressLabel;
    private TextView messageView;
    private ChapterData.ChapterItem chapterItem;
    private View downloadingIndicator;
    private Brand brand;
    /**
     * Assigned only in bindExhibit; onDetachedFromWindow and every download path dereference it.
     */
    private AppServices services;

    public ReaderStubView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void showDownloadButton() {
        // Switches only when the button is hidden, so repeated calls leave the views unchanged;
        // onFinishInflate starts in the opposite state, with the indicator gone.
        if (downloadButton.getVisibility() == View.GONE) {
            downloadingIndicator.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        }
    }

    private void showDownloadingIndicator() {
        // The text is replaced before hiding, and each caller of showDownloadButton sets its own
        // text afterwards.
        if (downloadButton.getVisibility() != View.GONE) {
            downloadButton.setText(StringResources.downloading_button_title);
            downloadButton.setVisibility(View.GONE);
            downloadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void updateForDownload(DownloadState state) {
        // State code 1000 or a paused state counts as ready: the button opens the chapter through
        // startReadingListener, with the exhibit id attached as the button's tag.
        if (state.getState() == 1000 || state.isPaused()) {
            showDownloadButton();
            messageView.setText(HtmlUtils.fromHtml(getContext().getString(StringResources.stub_exhibit_ready_to_read, exhibitTitle)));
            downloadButton.setText(StringResources.start_reading_button_title);
            downloadButton.setTag(chapterItem.exhibitId);
            downloadButton.setOnClickListener(startReadingListener);
        } else if (state.isQueued()) {
            messageView.setText(HtmlUtils.fromHtml(getContext().getString(StringResources.exhibit_downloading, exhibitTitle)));

            services.getLibraryManager().addBundleListener(state.bundleHistoryId, state.chapterId, this);
            showDownloadingIndicator();
        } else {
            showDownloadButton();
            messageView.setText(HtmlUtils.fromHtml(getContext().getString(StringResources.exhibit_owned_but_not_yet_downloaded, exhibitTitle)));
            downloadButton.setText(getContext().getString(StringResources.download_now_button_title));
            // Any other state offers a download. The click creates a download for exhibitId with
            // no chapter and stops if that comes back paused. Otherwise it shows the indicator,
            // registers for callbacks and starts the chapter download, both using the ids of the
            // state captured when this listener was built, not the newly created one.
            downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadState downloadState = services.getLibraryManager().createDownload(exhibitId, null);
                    if (downloadState != null) {
                        if (downloadState.isPaused()) {
                            return;
                        }
                    }
                    showDownloadingIndicator();
                    services.getLibraryManager().addBundleListener(state.bundleHistoryId, state.chapterId, ReaderStubView.this);
                    services.getLibraryManager().startChapterDownload(getContext(), state.bundleHistoryId, state.chapterId);
                }
            });
        }
    }

    @Override
    public boolean isPreviewBlocked() {
        // Reports the preview as blocked for every stub, whatever its download state.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops this view's registration with the library manager on detach, as the terminal
        // callbacks below also do.
        services.getLibraryManager().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDownloadCancelled(DownloadState state) {
        // Each terminal callback unregisters first, then rebuilds the message and button from the
        // final state; queued callbacks keep the registration.
        services.getLibraryManager().removeListener(this);
        updateForDownload(state);
    }

    @Override
    public void onDownloadFailed(DownloadState state) {
        services.getLibraryManager().removeListener(this);
        updateForDownload(state);
    }

    @Override
    public void onDownloadFinished(DownloadState state) {
        services.getLibraryManager().removeListener(this);
        updateForDownload(state);
    }

    @Override
    public void onDownloadProgress(DownloadState state) {
        // Fraction digits are capped at 0, so percentages show as whole numbers.
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault(Locale.Category.FORMAT), 4);
        numberFormat.setMaximumFractionDigits(0);
        switch (state.getState()) {
            // Code 400 maps progress onto 0 to 75 percent: progress 50 of 100 gives 50 * 100 *
            // 0.75 / 100 = 37.5, truncated to 37.
            case 400:
                downloadProgressLabel.setText(getContext().getString(StringResources.downloading_with_progress_button_title, numberFormat.format((int) (state.getProgress() * 100L * .75 / state.getMaxProgress()))));
                break;
            // Code 500 maps progress onto the remaining 75 to 100 percent: progress 40 of 100
            // gives (0.4 * 0.25 + 0.75) * 100 = 85.
            case 500:
                downloadProgressLabel.setText(getContext().getString(StringResources.downloading_with_progress_button_title, numberFormat.format((int) ((state.getProgress() * .25 / state.getMaxProgress() + .75) * 100.0))));
                break;
            // Code 1100 shows the gap between max and current progress divided by 1000 with
            // integer division, so 15000 - 5000 gives 10; any other code leaves the label
            // unchanged.
            case 1100:
                downloadProgressLabel.setText(getContext().getString(StringResources.pending_retry_button_title, (int) (state.getMaxProgress() - state.getProgress()) / 1000));
                break;
        }
    }

    @Override
    public void onDownloadQueued(DownloadState state) {
        updateForDownload(state);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        messageView = (TextView) findViewById(IdResources.stub_exhibit_message);

        downloadButton = (Button) findViewById(IdResources.stub_exhibit_download_button);
        // A visible button and a hidden indicator are the starting pair that the show helpers
        // toggle between.
        downloadButton.setVisibility(View.VISIBLE);

        titleThumbnail = (ImageView) findViewById(IdResources.stub_exhibit_title_thumbnail);
        chapterThumbnail = (ImageView) findViewById(IdResources.stub_exhibit_chapter_thumbnail);

        downloadingIndicator = findViewById(IdResources.stub_exhibit_downloading_indicator_group);
        downloadingIndicator.setVisibility(View.GONE);

        downloadProgressLabel = (TextView) findViewById(IdResources.stub_exhibit_downloading_progress_label);

        // brand is set only by bindExhibit, which applies the same non-zero dark color itself.
        if (brand != null) {
            int darkColorInt = brand.darkColorInt;
            if (darkColorInt != 0) {
                downloadButton.setBackgroundColor(brand.darkColorInt);
            }
        }
    }

    @Override
    public void onUpdateUnpacked(DownloadState state) {}

    public void bindExhibit(ChapterData currentExhibitData, ChapterData.ChapterItem chapterItem, ContentBundle contentBundle, Bundle bundle, StoreListener listener, Brand brand) {
        Context context = getContext();
        this.services = AppServices.getInstance();
        this.storeListener = listener;
        this.chapterItem = chapterItem;
        this.brand = brand;
        if (brand != null && brand.darkColorInt != 0) {
            downloadButton.setBackgroundColor(brand.darkColorInt);
        }

        ChapterData.ChapterInfo3 chapterInfo = currentExhibitData.findChapter(chapterItem.chapterId);
        // An unknown chapter id shows an error and skips the title, the ownership check and the
        // thumbnails.
        if (chapterInfo == null) {
            messageView.setText(HtmlUtils.fromHtml(context.getString(StringResources.stub_exhibit_cannot_find_chapter_error_message)));
        } else {
            // The title is the label, number, a colon and the title; for example, label Chapter,
            // number 3 and title Intro give Chapter 3: Intro.
            exhibitTitle = MarkupFormatter.format("%s %s: %s", chapterInfo.label, chapterInfo.number, chapterInfo.title);
            String exhibitIdentifier = contentBundle.getIdentifier();
            boolean ownFullView = AppServices.getInstance().getLibrary().ownsChapter(exhibitIdentifier, chapterItem.chapterId);

            // Starts from a visible button; the branches below set its text and action.
            showDownloadButton();
            // Not owned: the button only forwards to storeListener, and only when one was passed.
            if (!ownFullView) {
                messageView.setText(HtmlUtils.fromHtml(context.getString(StringResources.exhibit_not_owned, exhibitTitle)));
                downloadButton.setText(StringResources.stub_exhibit_view_in_store);

                // Send them to the store view
                downloadButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (storeListener != null) {
                            storeListener.onViewInStore();
                        }
                    }
                });
            } else {
                // Owned: a null download state leaves the button visible with whatever text and
                // click action it already had.
                DownloadState downloadState = services.getLibraryManager().createDownload(exhibitIdentifier, chapterItem.chapterId);
                if (downloadState != null) {
                    updateForDownload(downloadState);
                    // A ready chapter opens at once: this view, tagged with the exhibit id, is
                    // passed to startReadingListener, which must already be set. The method then
                    // returns before loading thumbnails or assigning exhibitId and chapterId.
                    if (downloadState.getState() == 1000 || downloadState.isPaused()) {
                        setTag(this.chapterItem.exhibitId);
                        startReadingListener.onClick(this);
                        return;
                    }
                }
            }
            // Both thumbnails load at their layout-param sizes with 2 dp rounded corners, and
            // images are set only from the callbacks; a failed load leaves the image as it was.
            int radiusPx = (int) DisplayUtils.dpToPx(2, getResources().getDisplayMetrics());

            ViewGroup.LayoutParams titleParams = titleThumbnail.getLayoutParams();
            services.getSettingsStore().loadRoundedRadius(bundle.thumbnailId, titleParams.width, titleParams.height, radiusPx, getResources().getDisplayMetrics(), new BitmapLoader.BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    titleThumbnail.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure() {

                }
            });

            // Assigned after updateForDownload has run, but the download-now listener reads
            // exhibitId only when clicked, and by then this line has run.
            exhibitId = contentBundle.getIdentifier();
            chapterId = chapterItem.chapterId;

            // Load the chapter thumbnail
            ViewGroup.LayoutParams contentParams = chapterThumbnail.getLayoutParams();
            services.getSettingsStore().loadRoundedContentRadius(chapterItem.chapterId, contentParams.width, contentParams.height, radiusPx, contentBundle, getResources().getDisplayMetrics(), new BitmapLoader.BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    chapterThumbnail.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    public void setStartReadingClickListener(View.OnClickListener listener) {
        this.startReadingListener = listener;
    }

    public interface StoreListener {
        void onViewInStore();
    }
}
