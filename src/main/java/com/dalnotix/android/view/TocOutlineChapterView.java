/*
 * Renders one chapter row of an expandable table of contents: a label and number line, a title, an
 * expand/collapse arrow, a selection bar, and an icon slot (omniView) that shows a cover, a
 * download button, a progress pie or a store icon. onFinishInflate caches the child views,
 * initialize2 must then supply the group controller, and bindChapter fills the row each time it is
 * reused for a chapter. Download status comes from LibraryManager, which this view registers with
 * as a DownloadListener. Its callbacks feed setDownloadInfo or onDownloadProgress, and the
 * registration is dropped on every rebind and on detach.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.library.DownloadListener;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.InkDocEvents;
import com.dalnotix.android.AppServices;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.library.DownloadState;
import com.dalnotix.android.utils.BitmapLoader;
import com.dalnotix.android.utils.HtmlUtils;
import com.dalnotix.android.utils.MarkupFormatter;
import com.dalnotix.axis.Brand;

import app.languages.PieDrawable;

import toc.ChapterData;

public class TocOutlineChapterView extends RelativeLayout implements DownloadListener {
    /**
     * Chapter currently bound; the cover callback and the download click listener read it at run
     * time, so they always see the latest bind.
     */
    protected ChapterData.ChapterInfo3 chapter;
    /**
     * Set by bindChapter and used with the chapter id to ask the library whether the chapter is
     * owned.
     */
    String bundleHistoryId;
    private TextView chapterTextView;
    private ImageView omniView;
    private TextView outlineTitleView;
    private View titleIndicatorDivider;
    private ImageButton expandButton;
    private View outlineRightView;
    private View bottomDivider;
    /**
     * Stays null until initialize2 runs; bindChapter throws while it is null.
     */
    private PinnedHeaderExpandableListContainer.GroupController groupController;
    private int groupPosition;
    /**
     * Expanded state as given to the last bindChapter; the arrow's click listener reads it to
     * decide between collapsing and expanding.
     */
    private boolean expanded;
    /**
     * Pending cover load, kept so a newer load can cancel it first.
     */
    private BitmapLoader.LoadToken bitmapRequest;
    /**
     * Holds the ContentBundle passed to initialize2; it is used for cover loading and its
     * identifier is used to create download states.
     */
    private ContentBundle userAccount;
    private boolean selected;
    private View selectedIndicator;
    private View contentView;
    /**
     * Created lazily by setDownloadInfo the first time a chapter is not yet ready, then reused
     * across binds.
     */
    private Drawable pieDrawable;
    /**
     * One instance per row, retargeted through its setters instead of being recreated on each
     * bind.
     */
    private DownloadClickListener downloadClickListener;

    private LibraryManager libraryManager;

    public TocOutlineChapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        chapterTextView = findViewById(R.id.outline_chapter);
        omniView = findViewById(R.id.omni_view);
        outlineTitleView = findViewById(R.id.outline_title);
        titleIndicatorDivider = findViewById(R.id.title_indicator_divider);
        expandButton = findViewById(R.id.outline_download_or_expand_button);
        outlineRightView = findViewById(R.id.outline_right);
        bottomDivider = findViewById(R.id.bottom_divider);
        selectedIndicator = findViewById(R.id.group_selected_indicator);
        Brand brand = DalnotixApplication.get2(getContext()).getAxisManager().getAxis().brand;
        // The brand colour is applied only when present and non-zero; otherwise the indicator
        // keeps its layout background.
        if(null != brand && brand.darkColorInt!=0) {
            selectedIndicator.setBackgroundColor(brand.darkColorInt);
        }
        contentView = findViewById(R.id.content);
        // Measuring with UNSPECIFIED gives the indicator a measured width before any layout pass,
        // and the slide animations use that width as their travel distance.
        selectedIndicator.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        downloadClickListener = new DownloadClickListener();
        libraryManager = AppServices.getInstance().getLibraryManager();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    private void loadCoverBitmap() {
        // The ImageView's layout width and height are the target size of the requested bitmap.
        final ViewGroup.LayoutParams omniViewLayoutParams = omniView.getLayoutParams();
        if (bitmapRequest != null) {
            bitmapRequest.cancel2();
            bitmapRequest = null;
        }
        // The id is captured at request time so the callback can compare it with the chapter bound
        // when the bitmap arrives. If the load fails, nothing happens and the icon stays as the
        // caller cleared it.
        final String chapterId = chapter.id;
        bitmapRequest = AppServices.getInstance().getSettingsStore().loadRoundedContent(
                chapter.id,
                omniViewLayoutParams.width,
                omniViewLayoutParams.height,
                userAccount,
                getResources().getDisplayMetrics(),
                new BitmapLoader.BitmapCallback() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onBitmap(Bitmap bitmap) {
                        // Ignore results for a chapter this view is no longer bound to
                        if (chapterId.equals(chapter.id)) {
                            omniView.setImageBitmap(bitmap);
                        }
                    }
                });
    }

    private void setDownloadInfo(DownloadState downloadState) {
        // State 1000 or a TOC state shows the cover. Padding, drawable and tint are cleared first
        // so no trace of the pie or the download icon is left while the bitmap loads.
        if (downloadState.getState() == 1000 || downloadState.isToc()) {
            omniView.setPadding(0, 0, 0, 0);
            omniView.setImageDrawable(null);
            omniView.setColorFilter(0);
            omniView.invalidate();
            loadCoverBitmap();
            omniView.setClickable(false);
        } else {
            if(pieDrawable == null) {
                PieDrawable drawable = new PieDrawable();
                drawable.setStrokeWidth(1f, getResources().getDisplayMetrics());
                pieDrawable = drawable;
            }
            // A queued chapter shows the pie and registers this view for its updates; it is not
            // clickable, so the download cannot be started twice.
            if (downloadState.isQueued()) {
                showPieProgress();
                queueDownload(downloadState);
                omniView.setClickable(false);
            } else {
                // Any other state shows the tinted download icon and makes it clickable. The click
                // listener is pointed at this state's bundle and chapter ids.
                omniView.setPadding(0, 0, 0, 0);
                omniView.setImageResource(R.drawable.ic_book_home_download);
                Brand brand = DalnotixApplication.get2(getContext()).getAxisManager().getAxis().brand;
                if(null != brand && brand.darkColorInt != 0) {
                    omniView.setColorFilter(brand.darkColorInt);
                } else {
                    omniView.setColorFilter(getResources().getColor(R.color.content_color));
                }
                omniView.setContentDescription(getContext().getString(R.string.chapter_download)+ ": "+chapterTextView.getText() + ": "+chapter.title);
                omniView.setClickable(true);
                downloadClickListener.setBundleHistoryId(downloadState.bundleHistoryId);
                downloadClickListener.setChapterId(downloadState.chapterId);
                omniView.invalidate();
            }
        }
    }

    /**
     * Level 100 on the 0 to 10000 Drawable level scale is 1%, the same floor that
     * onDownloadProgress uses, so a new pie shows a small sliver instead of being empty.
     */
    public void showPieProgress() {
        int padding = (int) getResources().getDimension(R.dimen.toc_omni_pie_padding);
        omniView.setPadding(padding, padding, padding, padding);
        omniView.setImageDrawable(pieDrawable);
        omniView.setImageLevel(100);
        Brand brand = DalnotixApplication.get2(getContext()).getAxisManager().getAxis().brand;
        if(null != brand && brand.darkColorInt != 0 ) {
            omniView.setColorFilter(brand.darkColorInt);
        } else {
            omniView.setColorFilter(getResources().getColor(R.color.content_color));
        }
        omniView.invalidate();
    }
    public void animateSelectedOut() {
        // Slides the bar left by its own measured width over 250 ms. Visibility is set when the
        // animation starts, so the bar stays hidden after the slide ends.
        Animation slideLtRtAnim = new TranslateAnimation(0, -selectedIndicator.getMeasuredWidth(), 0, 0);
        slideLtRtAnim.setDuration(250);
        slideLtRtAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                selectedIndicator.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        selectedIndicator.startAnimation(slideLtRtAnim);
    }

    public void animateSelectedIn() {
        // Slides the bar in from its hidden offset back to 0 but does not change its visibility,
        // so the caller must make it visible.
        Animation slideLtRtAnim = new TranslateAnimation(-selectedIndicator.getMeasuredWidth(), 0, 0, 0);
        slideLtRtAnim.setDuration(250);
        selectedIndicator.startAnimation(slideLtRtAnim);
    }

    public void initialize2(PinnedHeaderExpandableListContainer.GroupController groupController, ContentBundle contentBundle) {
        // Only the controller is checked; the bundle is stored as given.
        if (groupController == null) {
            throw new RuntimeException("initialize() called with null argument(s)");
        }

        this.groupController = groupController;
        this.userAccount = contentBundle;

        // Taps and long presses on the inner content view are passed to this row's own
        // performClick and performLongClick, so listeners set on the row fire.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });

        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongClick();
            }
        });
    }

    public void queueDownload(DownloadState downloadState) {
        // Registers for updates about exactly one bundle and chapter pair.
        libraryManager.addBundleListener(downloadState.bundleHistoryId, downloadState.chapterId, this);
    }
    public void bindChapter(String bundleHistoryId, final ChapterData.ChapterInfo3 item, int groupPosition, boolean expanded, boolean isLast, boolean isPageSelected, boolean isSelectedAndExpanded) {
        // A reused row first stops listening for its previous chapter and clears the icon and its
        // tint, so old progress or covers cannot show on the new chapter.
        libraryManager.removeListener(this);
        omniView.setImageBitmap(null);
        omniView.setColorFilter(0);
        omniView.setOnClickListener(downloadClickListener);
        // initialize() must have previously been called
        if (groupController == null) {
            throw new RuntimeException("initialize() must be called before this view can be used");
        }
        this.bundleHistoryId = bundleHistoryId;

        this.selected =isPageSelected;
        // The bar shows only for the selected page, and only when the row is collapsed or
        // isSelectedAndExpanded is set. For example, selected and expanded without that flag
        // leaves it invisible.
        if (isPageSelected == true && (!expanded || isSelectedAndExpanded)) {
            this.selectedIndicator.setVisibility(VISIBLE);
        } else {
            this.selectedIndicator.setVisibility(INVISIBLE);
        }

        this.chapter = item;
        this.groupPosition = groupPosition;
        this.expanded = expanded;

        // The line is hidden only when label and number are both null or empty; if just one is
        // present, both are still passed to the "%s %s" format.
        if ((item.label == null || item.label.isEmpty()) && (item.number == null || item.number.isEmpty())) {
            // Nothing to show, so hide the label instead of leaving a blank line
            chapterTextView.setText("");
            chapterTextView.setVisibility(View.GONE);
        } else {
            Spanned spankers = HtmlUtils.fromHtml(MarkupFormatter.format("%s %s", new String[]{chapter.label,chapter.number}));
            chapterTextView.setVisibility(View.VISIBLE);
            chapterTextView.setText(spankers);
        }

        // Only a null title hides the view; an empty title keeps it visible with no text.
        if (item.title != null) {
            outlineTitleView.setVisibility(View.VISIBLE);
            outlineTitleView.setText(HtmlUtils.fromHtml(item.title));
        } else {
            outlineTitleView.setVisibility(View.GONE);
        }
        setContentDescription(chapterTextView.getText() + ": "+chapter.title);
        final String prefixForAccessibility = chapterTextView.getText() + ": ";

        // An arrow rotated 180 degrees marks an expanded row, and its content description offers
        // the opposite action.
        if (expanded) {
            expandButton.setRotation(180);
            expandButton.setContentDescription(getContext().getString(R.string.collapse_button_desc) + prefixForAccessibility + ": "+chapter.title);
        } else {
            expandButton.setRotation(0);
            expandButton.setContentDescription(getContext().getString(R.string.expand_button_desc) + prefixForAccessibility + ": "+chapter.title);
        }

        // The listener is replaced on every bind and captures isLast. It does not change
        // this.expanded itself, so the next toggle direction changes only when bindChapter runs
        // again.
        outlineRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String prefixForAccessibility = chapterTextView.getText() + ": ";

                if (TocOutlineChapterView.this.expanded) {
                    expandButton.setRotation(0);
                    TocOutlineChapterView.this.groupController.collapseGroupAnimated(TocOutlineChapterView.this.groupPosition, true);
                    expandButton.setContentDescription(getContext().getString(R.string.expand_button_desc) + prefixForAccessibility + ": "+chapter.title);
                } else {
                    expandButton.setRotation(180);
                    TocOutlineChapterView.this.groupController.expandGroup(TocOutlineChapterView.this.groupPosition, true);
                    expandButton.setContentDescription(getContext().getString(R.string.collapse_button_desc) + prefixForAccessibility + ": "+chapter.title);
                    if (isLast) {
                        bottomDivider.setVisibility(VISIBLE);
                    }

                }
            }
        });

        // Divider rules: expanded and not last shows it, collapsed and last hides it, collapsed
        // and not last shows it. Expanded and last leaves whatever visibility the reused view
        // already had.
        if (expanded&&!isLast) {
            bottomDivider.setVisibility(VISIBLE);
        }
        if (!expanded) {
            if (isLast) {
                bottomDivider.setVisibility(INVISIBLE);
            } else {
                bottomDivider.setVisibility(VISIBLE);
            }

        }
        ViewGroup.LayoutParams layoutParams = bottomDivider.getLayoutParams();
        // Makes the divider at least 2 pixels tall; a WRAP_CONTENT (-2) or MATCH_PARENT (-1)
        // height also becomes 2.
        layoutParams.height = Math.max(2, layoutParams.height);
        bottomDivider.setLayoutParams(layoutParams);
        // Owned chapters get a download state built from the bundle identifier and chapter id. A
        // non-TOC state of 400 is drawn as progress at once instead of waiting for the next
        // callback.
        if (libraryManager.getLibrary().ownsChapter(this.bundleHistoryId, item.id)) {
            DownloadState chapterDownloadState = libraryManager.createDownload(userAccount.getIdentifier(), item.id);
            setDownloadInfo(chapterDownloadState);
            if (!chapterDownloadState.isToc() && chapterDownloadState.getState() == 400) {
                onDownloadProgress(chapterDownloadState);
                omniView.setClickable(false);
            }
        } else {
            // A chapter that is not owned shows the store icon and is not clickable.
            omniView.setImageDrawable(getResources().getDrawable(R.drawable.ic_toc_store));
            omniView.setClickable(false);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters so the library manager stops sending callbacks to a view that is off screen.
        libraryManager.removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDownloadCancelled(DownloadState download) {
        // A cancelled download is shown by the same state-driven rendering as every other status
        // change.
        setDownloadInfo(download);
    }

    @Override
    public void onDownloadFailed(DownloadState download) {
        setDownloadInfo(download);
    }

    @Override
    public void onDownloadFinished(DownloadState download) {
        setDownloadInfo(download);
    }

    @Override
    public void onDownloadProgress(DownloadState download) {
        if (download.getState() == 1100) return;

        float downloadProgressMultiplier = 0;
        float unpackProgressMultiplier = 0;
        switch (download.getState()) {
            case 400:
                downloadProgressMultiplier = download.getProgress() / ((float) download.getMaxProgress());
                break;
            case 500:
                unpackProgressMultiplier = download.getProgress() / ((float) download.getMaxProgress());
                downloadProgressMultiplier = 1;
                break;
            case 800:
            case 1000:
                unpackProgressMultiplier = 1;
                downloadProgressMultiplier = 1;
                break;
        }
        // The pie shows download and unpack progress together, weighted 3:1
        float p = Math.max(0.01f, (0.75f * downloadProgressMultiplier) + (0.25f * unpackProgressMultiplier));
        int level = (int) (p * 10000f);
        // setLevel returns true only when the drawable reacts to the new level, so the redraw is
        // skipped when nothing changed. postInvalidate can be called from any thread.
        if (pieDrawable.setLevel(level)) {
            omniView.postInvalidate();
        }
        // Progress can arrive while the icon still shows the cover or the download button, so the
        // pie is swapped in at that point.
        if (omniView.getDrawable() != pieDrawable) {
            showPieProgress();
        }
    }

    @Override
    public void onDownloadQueued(DownloadState download) {
        // Queued downloads go through setDownloadInfo, which shows the pie and re-registers this
        // view.
        setDownloadInfo(download);
    }

    @Override
    public void onUpdateUnpacked(DownloadState download) {
    }

    private class DownloadClickListener implements OnClickListener {
        /**
         * Ids set by setDownloadInfo for the state that last made the icon clickable.
         */
        String bundleHistoryId, chapterId;

        public void setBundleHistoryId(String bundleHistoryId) {
            this.bundleHistoryId = bundleHistoryId;
        }

        public void setChapterId(String chapterId) {
            this.chapterId = chapterId;
        }

        @Override
        public void onClick(View v) {
            // The guard checks the stored bundle id and the row's bound chapter; chapterId is only
            // printed in the message.
            if (bundleHistoryId == null || chapter == null) {
                throw new IllegalStateException("BundleHistoryId or ChapterId not set: " +
                        "mBundleHistoryId=" + bundleHistoryId +
                        ", mChapterId=" + chapterId);
            }
            // No download is started when the bundle-level state, created with a null chapter,
            // reports a TOC state.
            if (libraryManager.createDownload(bundleHistoryId, null).isToc()) return;
            // The icon is disabled first so repeated taps cannot start the download twice. The
            // listener is registered before the start call so the first progress callbacks reach
            // this row.
            v.setClickable(false);
            libraryManager.addBundleListener(bundleHistoryId, chapterId, TocOutlineChapterView.this);
            libraryManager.startChapterDownload(getContext(), bundleHistoryId, chapterId);
            // One analytics event is logged per started download, carrying chapter.title.
            DalnotixApplication.get2(getContext()).logFirebaseEventWithParams(
                    AnalyticsDataSource.Companion.getInstance(getContext().getAssets())
                            .getFirebaseAnalyticsEventWithParams(
                                    EventTypes.INKDOC_EVENT,
                                    InkDocEvents.DOWNLOAD_CHAPTER.getLookupKey(),
                                    chapter.title
                            )
            );
        }
    }
}
