/*
 * A list cell that shows one library bundle's title, thumbnail, download or content-update status,
 * a favorite toggle, an optional play toggle and an overflow menu, and forwards user actions to a
 * LibraryItemActionListener. onFinishInflate looks up the child views and wires their listeners,
 * so setup(CellCache) must run only after inflation to bind an item's data. Check boxes changed
 * from code go through silent setters that detach their listener first, so only user taps reach
 * the action listener. Thumbnails load asynchronously through BitmapLoader with this view as the
 * callback, and thumbnailRequest tracks the pending load. The overflow menu is rebuilt on each tap
 * in tablet layout; otherwise the listener's onOverflowUnavailable is called.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.library.CellCache;

import com.dalnotix.android.AppServices;
import com.dalnotix.android.ask.AskDalnotixData;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.library.DownloadState;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.utils.BitmapLoader;
import com.dalnotix.android.utils.DownloadStatusUtils;
import com.dalnotix.android.utils.ScreenLayoutUtils;
import com.dalnotix.s9object.Bundle;

/**
 * An augmented view for a particular {@link Bundle} that formats bundle status for display and
 * responds to certain gestures
 */
public class LibraryItemView extends ConstraintLayout implements BitmapLoader.BitmapCallback {

    /**
     * Callbacks implemented by the hosting screen; each one receives the cell itself so the host
     * can read its bundle and position.
     */
    public interface LibraryItemActionListener {

        void onItemClicked(LibraryItemView cell);

        void onFavoriteChanged(LibraryItemView cell, boolean isFavorite);

        void onPlayChanged(LibraryItemView cell, boolean isChecked);

        void onUpdateAllClicked(LibraryItemView libraryItemView);

        void onArchiveClicked(LibraryItemView libraryItemView);

        void onDescriptionClicked(LibraryItemView libraryItemView);

        void onInfoClicked(LibraryItemView libraryItemView);

        void onFaqClicked(LibraryItemView libraryItemView);

        void onAskClicked(LibraryItemView libraryItemView);

        void onOverflowUnavailable(LibraryItemView libraryItemView);
    }

    protected TextView titleView;
    private CheckBox favoriteCheck;
    private CheckBox playCheck;
    private View menuButton;
    protected TextView statusView;
    protected TextView updateStatusView;
    protected ImageView imageView;
    /**
     * Last non-null bundle given to setBundle; loadThumbnail, refreshDownloadStatus and the
     * overflow menu all read it.
     */
    protected Bundle bundle;
    /**
     * Pending thumbnail load; replaced and the old one cancelled in loadThumbnail, cleared by
     * onBitmap and onFailure.
     */
    protected BitmapLoader.LoadToken thumbnailRequest;
    /**
     * Kept as fields so the same listener instances can be detached and reattached around
     * programmatic setChecked calls.
     */
    private CompoundButton.OnCheckedChangeListener favoriteListener;
    private CompoundButton.OnCheckedChangeListener playListener;
    protected AppServices appContainer;
    protected LibraryManager libraryManager;
    protected LibraryItemActionListener actionListener;
    /**
     * Last thumbnail delivered by onBitmap; loadThumbnail(false) reuses it instead of reloading.
     */
    protected Bitmap bitmap;
    protected PopupMenu overflowMenu;
    /**
     * Adapter position stored by setItemPos so listeners can get it back through getItemPos.
     */
    protected int itemPos;
    private View playContainer;
    /**
     * Feature flags from the last setup call; updateMenuItems reads them when the menu opens.
     */
    private AskDalnotixData askData;

    public LibraryItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The play check box and its container may be absent from the layout, so those two are
        // null-checked here and in every later use, while the other views are used unchecked.
        super.onFinishInflate();
        titleView = findViewById(R.id.library_cell_text);
        statusView = findViewById(R.id.library_cell_download_status);
        imageView = findViewById(R.id.library_cell_image);
        updateStatusView = findViewById(R.id.library_cell_content_update_status);

        appContainer = AppServices.getInstance();
        libraryManager = appContainer.getLibraryManager();

        favoriteCheck = findViewById(R.id.favorite);
        playCheck = findViewById(R.id.play);
        ConstraintLayout favoriteContainer = findViewById(R.id.favorite_container);
        menuButton = findViewById(R.id.icon_menu_view);
        playContainer = findViewById(R.id.play_container);

        favoriteListener = this::onFavoriteChecked;
        playListener = this::onPlayChecked;
        favoriteCheck.setOnCheckedChangeListener(favoriteListener);

        if (playCheck != null) {
            playCheck.setOnCheckedChangeListener(playListener);
        }
        // Tapping the container only flips the check box; the resulting check change then reaches
        // the action listener through favoriteListener.
        favoriteContainer.setOnClickListener(this::onFavoriteClicked);
        if (playContainer != null) {
            playContainer.setOnClickListener(this::onPlayClicked);
        }
        menuButton.setOnClickListener(this::onMenuClicked);
    }

    public void setActionListener(LibraryItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Set the view's bundle; a null bundle is ignored.
     */
    public void setBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        this.bundle = bundle;
    }

    public void setItemPos(int position) {
        itemPos = position;
    }

    /**
     * Order matters: the bundle is set first because loadThumbnail and refreshDownloadStatus read
     * the field, and refreshDownloadStatus runs before the content-update branch so that branch
     * can override it. If the bundle or its history id is null, the menu button keeps whatever
     * visibility it already had.
     */
    public void setup(CellCache item) {
        setBundle(item.bundle);
        setTitle(item.title);
        setFavoriteCheckedSilently(item.isFavorite);
        setThumbnailDescription(item.title);
        loadThumbnail(true);
        refreshDownloadStatus();

        setAskData(item.askDalnotixData);
        updatePlayState(item.pollyEnabled, item.pollyPlaying);
        if (item.bundle != null && item.bundle.bundleHistoryId != null) {
            DownloadState downloadState = libraryManager.getDownload(item.bundle.bundleHistoryId);
            // The menu shows when the download state code is 1000, whatever the Ask flags; for any
            // other code it shows only if one Ask feature is enabled, and a null state hides it.
            if (downloadState != null &&
                    (downloadState.getState() == 1000 ||
                            hasAnyAskFeature(item.askDalnotixData))) {
                menuButton.setVisibility(View.VISIBLE);
            } else {
                menuButton.setVisibility(View.GONE);
            }
            if (item.hasContentUpdate) {
                updateContentUpdateStatus(downloadState);
            }
        }
    }

    /**
     * Notify the action listener that the item view has been clicked.
     */
    public void notifyItemClicked() {
        actionListener.onItemClicked(this);
    }

    /**
     * Detaching the listener keeps this programmatic change from being reported as a user toggle
     * through onFavoriteChanged.
     */
    private void setFavoriteCheckedSilently(boolean isFavorite) {
        favoriteCheck.setOnCheckedChangeListener(null);
        favoriteCheck.setChecked(isFavorite);
        favoriteCheck.setOnCheckedChangeListener(favoriteListener);
    }

    private void updatePlayState(Boolean pollyEnabled, boolean isChecked) {
        if (playContainer == null || playCheck == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the play control's space in the layout when the feature
        // is off.
        playContainer.setVisibility(pollyEnabled ? VISIBLE : INVISIBLE);
        playCheck.setOnCheckedChangeListener(null);
        playCheck.setChecked(isChecked);
        playCheck.setOnCheckedChangeListener(playListener);
    }

    /**
     * Picks one of three outcomes: if the library reports the bundle fully in state 600, the apply
     * text shows; else state code 1000 shows the available text; otherwise it falls back to
     * updateDownloadStatus, which hides updateStatusView again.
     */
    public void updateContentUpdateStatus(DownloadState state) {
        statusView.setVisibility(View.GONE);
        updateStatusView.setVisibility(View.VISIBLE);

        Library library = appContainer.getLibrary();
        if (library != null && state != null && library.isFullyInState(state.bundleHistoryId, 600)) {
            updateStatusView.setText(getContext().getResources().getText(R.string.content_update_apply_text));
        } else {
            if (state != null && state.getState() == 1000) {
                CharSequence text = getContext().getResources().getText(R.string.content_update_available_text);
                updateStatusView.setText(text);
            } else {
                updateDownloadStatus(state);
            }
        }
    }

    /**
     * Get the status for the bundle and update the ui fields.
     */
    public void refreshDownloadStatus() {
        // With no bundle nothing is changed, so the status views keep their previous contents.
        if (bundle != null) {
            DownloadState downloadState = libraryManager.getDownload(bundle.bundleHistoryId);
            updateDownloadStatus(downloadState);
        }
    }

    /**
     * The status line shows only when bindDownloadStatus reports it bound something;
     * updateStatusView is always hidden, so calling this after updateContentUpdateStatus replaces
     * the update message.
     */
    public void updateDownloadStatus(DownloadState state) {
        if (bundle == null || state == null) {
            statusView.setVisibility(View.GONE);
        } else if (DownloadStatusUtils.bindDownloadStatus(state, statusView, getResources())) {
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }

        updateStatusView.setVisibility(View.GONE);
    }

    /**
     * With force false and a cached bitmap, the cached image is shown and no request is made;
     * otherwise a white placeholder is shown first and a new load is started if the bundle has a
     * thumbnail.
     */
    public void loadThumbnail(boolean force) {
        if (!force) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        }

        // default image
        Drawable d = getResources().getDrawable(android.R.color.white, getContext().getTheme());
        imageView.setImageDrawable(d);

        if (bundle != null && bundle.thumbnailId != null) {
            // trigger thumbnail load if it exists
            BitmapLoader.LoadToken oldThumbnailRequest = thumbnailRequest;
            // The image view's layout params width and height are passed as the target preview
            // size.
            final ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
            final BitmapLoader settingsStore = appContainer.getSettingsStore();
            if (settingsStore != null) {
                thumbnailRequest = settingsStore.loadRoundedPreview(bundle.thumbnailId, imageParams.width, imageParams.height, getResources().getDisplayMetrics(), this);
            }

            // The previous request is cancelled only after the new one is issued, so a result
            // meant for an earlier bundle does not end up in this cell.
            if (oldThumbnailRequest != null) {
                oldThumbnailRequest.cancel2();
            }
        } else if (thumbnailRequest != null) {
            thumbnailRequest.cancel2();
            thumbnailRequest = null;
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getItemPos() {
        return itemPos;
    }

    private void onPlayChecked(CompoundButton button, boolean isChecked) {
        actionListener.onPlayChanged(this, isChecked);
    }


    private void onFavoriteChecked(CompoundButton button, boolean isChecked) {
        actionListener.onFavoriteChanged(this, isChecked);
    }

    /**
     * Flipping the check box fires playListener, which forwards the new state through
     * onPlayChanged.
     */
    private void onPlayClicked(View view) {
        if (playCheck != null) {
            boolean isChecked = playCheck.isChecked();
            playCheck.setChecked(!isChecked);
        }
    }
    private void onFavoriteClicked(View view) {
        boolean isChecked = favoriteCheck.isChecked();
        favoriteCheck.setChecked(!isChecked);
    }

    private void onMenuClicked(View view) {
        showOverflowMenu();
    }

    /**
     * Always returns true, marking the click consumed even for unknown ids or when no listener is
     * set, in which case nothing happens.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        if (actionListener != null) {
            int itemId = item.getItemId();
            if (itemId == R.id.overflow_update_all) {
                actionListener.onUpdateAllClicked(this);
            } else if (itemId == R.id.overflow_archive) {
                actionListener.onArchiveClicked(this);
            } else if (itemId == R.id.overflow_faq) {
                actionListener.onFaqClicked(this);
            } else if (itemId == R.id.overflow_desc) {
                actionListener.onDescriptionClicked(this);
            } else if (itemId == R.id.overflow_info) {
                actionListener.onInfoClicked(this);
            } else {
                if (itemId == R.id.overflow_ask) {
                    actionListener.onAskClicked(this);
                }
            }
        }
        return true;
    }

    /**
     * Each flag both shows and enables its items; the summary flag controls both the info and
     * description items together.
     */
    private void updateMenuItems() {
        MenuItem infoMenuItem = overflowMenu.getMenu().findItem(R.id.overflow_info);
        MenuItem summaryMenuItem = overflowMenu.getMenu().findItem(R.id.overflow_desc);
        MenuItem faqMenuItem = overflowMenu.getMenu().findItem(R.id.overflow_faq);
        MenuItem askMenuItem = overflowMenu.getMenu().findItem(R.id.overflow_ask);
        if (askData.getEnableAskDalnotix()) {
            askMenuItem.setVisible(true);
            askMenuItem.setEnabled(true);
        } else {
            askMenuItem.setVisible(false);
            askMenuItem.setEnabled(false);
        }
        if (askData.getEnableSummary()) {
            infoMenuItem.setVisible(true);
            infoMenuItem.setEnabled(true);
            summaryMenuItem.setVisible(true);
            summaryMenuItem.setEnabled(true);
        } else {
            infoMenuItem.setVisible(false);
            infoMenuItem.setEnabled(false);
            summaryMenuItem.setVisible(false);
            summaryMenuItem.setEnabled(false);
        }
        if (askData.getEnableFAQ()) {
            faqMenuItem.setVisible(true);
            faqMenuItem.setEnabled(true);
        } else {
            faqMenuItem.setVisible(false);
            faqMenuItem.setEnabled(false);
        }
    }


    /**
     * In tablet layout a fresh popup is built on each tap; if there is no bundle the menu is never
     * shown.
     */
    private void showOverflowMenu() {
        if (ScreenLayoutUtils.isTabletLayout(getContext())) {
            overflowMenu = new PopupMenu(getContext(), findViewById(R.id.icon_menu_view));
            overflowMenu.inflate(R.menu.library_item_overflow);
            Library library = libraryManager.getLibrary();
            if (bundle != null) {
                DownloadState download = libraryManager.createDownload(bundle.bundleHistoryId, null);
                // Update All is disabled unless the state code is 1000 or is 0 and not queued:
                // code 0 queued gives true, code 1000 gives false, any other code gives true.
                boolean disableUpdateAll = download != null && download.getState() != 1000 &&
                        (download.getState() != 0 || download.isQueued());
                // Update All
                if (download != null && library.isUpdateAvailable(download.bundleHistoryId)) {
                    MenuItem updateAll = overflowMenu.getMenu().findItem(R.id.overflow_update_all);
                    if (download.getState() == 600) {
                        updateAll.setVisible(false);
                    } else {
                        updateAll.setVisible(true);
                        updateAll.setEnabled(!disableUpdateAll);
                    }
                }
                // Archive
                overflowMenu.getMenu().findItem(R.id.overflow_archive).setEnabled(library.hasSomePartsDownloadedById(bundle.bundleHistoryId));

                updateMenuItems();
                overflowMenu.setOnMenuItemClickListener(this::onMenuItemSelected);
                overflowMenu.show();
            }
        } else {
            actionListener.onOverflowUnavailable(this);
        }
    }

    /**
     * askDalnotixData must not be null.
     */
    private boolean hasAnyAskFeature(AskDalnotixData askDalnotixData) {
        return askDalnotixData.getEnableAskDalnotix() || askDalnotixData.getEnableFAQ() || askDalnotixData.getEnableSummary();
    }

    private void setAskData(final AskDalnotixData askDalnotixData) {
        askData = askDalnotixData;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        thumbnailRequest = null;
    }

    @Override
    public void onFailure() {
        thumbnailRequest = null;
    }

    public void setThumbnailDescription(String title) {
        imageView.setContentDescription(title);
    }
}
