/*
 * Builds string keys for download notifications from a bundle history id and a chapter id, using
 * "ga" when there is no chapter.
 */
package com.dalnotix.android.library;

public abstract class NotificationKeys {
    static String getNotificationKey(DownloadState download) {
        int state = download.getState();
        // fully unpacked content updates use the bundle-wide key
        if (download.type == 1 && download.isContentUpdateAllUnpacked() && state != 600) {
            return buildNotificationKey(download.bundleHistoryId, null);
        }
        return buildNotificationKey(download.bundleHistoryId, download.chapterId);
    }
    static String buildNotificationKey(String bundleHistoryId, String chapterId) {
        StringBuilder builder = new StringBuilder();
        builder.append(bundleHistoryId).append("-").append((chapterId == null) ? "ga" : chapterId);
        return builder.toString();
    }
}
