/*
 * Builds and manages the download notification for a content download service, and keeps
 * per-bundle records of queued downloads. A subclass fills the protected fields and must call
 * loadResources before showForegroundNotification, because that method reads the titles, icons and
 * color loaded there. showForegroundNotification moves the service to the foreground only when
 * ContentDownloadService.keepRunning is false. stopForegroundNotification cancels the same
 * notification id and leaves the foreground only under that same condition. onDownloadQueued
 * passes downloads that are neither prefetch nor index to a background task, which cancels any old
 * notification for that download and records its key. clearNotifications later cancels every
 * recorded key.
 */
package com.dalnotix.android.library;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.utils.BitmapLoader;
import app.library.DownloadListener;
import app.resources.ColorResources;
import app.resources.DrawableResources;
import app.resources.MipmapResources;
import app.resources.StringResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notify the user of bundle download progress.
 */
public abstract class BaseDownloadNotifier implements DownloadListener, ContentBundle.ContentBundleListener {
	protected ContentDownloadService service;
	protected NotificationManager notificationManager;
	protected LibraryManager libraryManager;
	protected BitmapLoader utilities;
	protected Library library;
	private int color;
	private Drawable largeIcon;
	private Drawable appIcon;

    private int smallIconResId;
    private String downloadTitle;

    private String predownloadTitle;

    /**
     * Supplies the intent fired when the notification is tapped; it is called again on each
     * showForegroundNotification.
     */
    protected abstract PendingIntent createContentIntent();

    /**
     * Renders the drawable into a new ARGB bitmap sized to its intrinsic width and height. The
     * drawable must report a positive intrinsic size, since Bitmap.createBitmap rejects zero or
     * negative dimensions.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap btmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(btmp);
        // The drawable is stretched over the whole canvas; without setBounds, draw would use its
        // current bounds, which default to empty.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return btmp;
    }

    public void showForegroundNotification() {
        // create the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "Dalnotix_download_channel");
        // Expanded, the notification shows the download title; collapsed, it shows the predownload
        // title set below.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(downloadTitle);
        PendingIntent resultPendingIntent = createContentIntent();
        // largeIcon must be a BitmapDrawable, or this cast throws ClassCastException.
        builder
                .setLargeIcon(((BitmapDrawable)largeIcon).getBitmap())
                .setContentTitle(predownloadTitle)
                .setStyle(bigStyle)
                .setContentIntent(resultPendingIntent);
        // the launcher icon replaces the large icon set above
        builder.setLargeIcon(toBitmap(appIcon));
        builder.setSmallIcon(smallIconResId);
        builder.setColor(color);

        // The built notification is posted only inside this branch; when keepRunning is true this
        // method shows nothing.
        if (!ContentDownloadService.keepRunning){
            // Android 14 and later need the foreground service type
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // stopForegroundNotification cancels this same id, so the two must change
                // together.
                service.startForeground(97403076, builder.build());
            } else {
                // Passing the data sync type requires the service to declare that type, or
                // startForeground throws on these versions.
                service.startForeground(97403076, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }
        }
    }

    /**
     * Cancels by id first, then removes the foreground notification (the true argument) only when
     * keepRunning is false, mirroring the condition in showForegroundNotification.
     */
    public void stopForegroundNotification() {
        // remove the notification
        notificationManager.cancel(97403076);
        if (!ContentDownloadService.keepRunning){
            service.stopForeground(true);
        }
    }

    /**
     * Makes sure a key list and a download list exist for the download's bundle history id,
     * creating empty ones the first time. When trackAfter is true it also appends the download's
     * notification key to that bundle's list and maps the key to the download in activeKeys. The
     * method lock guards the two bundle maps. activeKeys is locked on its own because
     * clearNotifications locks only that map. A repeated key is appended again to the list but
     * overwrites its activeKeys entry.
     */
    private synchronized void trackDownload(DownloadState download, boolean trackAfter) {
        List<String> notificationKeys = notificationKeysByBundle.get(download.bundleHistoryId);
        if (notificationKeys == null) {
            notificationKeys = new ArrayList<String>();
            notificationKeysByBundle.put(download.bundleHistoryId, notificationKeys);
        }
        if (trackAfter) {
            String key = NotificationKeys.getNotificationKey(download);
            notificationKeys.add(key);
            synchronized (activeKeys) {
                activeKeys.put(key, download);
            }
        }
        List<DownloadState> downloads = pendingBundles.get(download.bundleHistoryId);
        if ( downloads == null){
            downloads = new ArrayList<DownloadState>();
            pendingBundles.put(download.bundleHistoryId, downloads);
        }
    }

    @Override
    public void onPreparing() {
    }

    @Override
    public void onPauseStateChanged(boolean pause) {
    }

/**
 * Keys recorded by trackDownload, each mapped to its download; every access in this class locks on
 * the map itself.
 */
private final Map<String, Object> activeKeys = new HashMap<>();
	/** Used to clean up unfinished notifications */
	void clearNotifications() {
		synchronized (activeKeys) {
			for (String key : activeKeys.keySet()) {
				notificationManager.cancel(key.hashCode());
			}
			activeKeys.clear();
		}
	}
/**
 * Notification keys for each bundle history id, in tracking order; the list may hold repeats.
 */
private final Map<String, List<String>> notificationKeysByBundle = new HashMap<>();
/**
 * Download lists for each bundle history id, created empty by trackDownload.
 */
private final Map<String, List<DownloadState>> pendingBundles = new HashMap<>();
private boolean foreground = false;

/**
 * Runs at the end of loadResources, after every resource field is set; it does nothing.
 */
private void onResourcesLoaded() {
    }
/**
 * Reads both titles, both icons and the color from the given Resources. It must run before
 * showForegroundNotification, which uses all of them.
 */
void loadResources(Resources resources) {
		downloadTitle = resources.getString(StringResources.content_download_notification_dalnotix);
        predownloadTitle = resources.getString(StringResources.content_predownload_notification_dalnotix);
		largeIcon = (resources.getDrawable(DrawableResources.ic_menu_book_home));
        appIcon = (resources.getDrawable(MipmapResources.ic_launcher));
		color = resources.getColor(ColorResources.dalnotix_4_viridian);
        // Only the id is kept, because NotificationCompat.Builder.setSmallIcon takes a resource
        // id.
        smallIconResId = DrawableResources.ic_axis_notification_icon;
        onResourcesLoaded();
	}

	protected void setForeground(boolean enable) {
        foreground = enable;
    }

    @Override
    public void onDownloadFinished(DownloadState download) {
    }
    @Override
    public void onUpdateUnpacked(DownloadState download) {
    }
    @Override
    public void onDownloadProgress(DownloadState download) {
    }
    @Override
    public void onDownloadFailed(DownloadState download) {
    }
    @Override
    public void onDownloadCancelled(DownloadState download) {
    }

    /**
     * Skips prefetch and search index downloads. For any other download, the cancel and the
     * tracking run off the calling thread on AsyncTask's shared serial executor.
     */
    @Override
    public void onDownloadQueued(final DownloadState download) {
        if (download.prefetch || download.isIndex()) {
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run(){
                cancelNotification(download);
                // Only downloads with a chapter id get their key recorded; bundle-wide downloads
                // only get their bundle lists created.
                trackDownload(download, download.chapterId != null);
            }
        });
    }

    /**
     * Remove any active notifications for this download.
     *
     * @param download The state of the download to cancel notifications for.
     */
    private void cancelNotification(DownloadState download) {
        // The id is the hashCode of the key. For example, bundle "b1" with no chapter gives the
        // key "b1-ga", so the notification is cancelled by "b1-ga".hashCode().
        notificationManager.cancel(NotificationKeys.getNotificationKey(download).hashCode());
    }
}
