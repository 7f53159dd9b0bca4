/*
 * Posts a download notification with the bundle's thumbnail as its large icon. The image is loaded
 * asynchronously through the API client's image loader before the notification is sent.
 */
@file:JvmName("DownloadNotifier")

package app.library

import android.app.NotificationManager
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.app.NotificationCompat
import coil.request.ImageRequest
import coil.target.Target
import api.service.DalnotixApiClient
import com.dalnotix.android.library.BaseDownloadNotifier
import com.dalnotix.android.utils.ThumbnailModel
import com.dalnotix.android.utils.UpdateCheckIds
import com.dalnotix.s9object.Bundle

/**
 * Builds the thumbnail request at the given size; the notification is posted only from onSuccess,
 * while onStart and onError do nothing.
 */
fun showDownloadNotification(
    notificationManager: NotificationManager,
    applicationContext: Context,
    notification: NotificationCompat.Builder,
    apiService: DalnotixApiClient,
    bundle: Bundle,
    notificationWidth: Int,
    notificationHeight: Int
) {
    val thumbnailId = bundle.thumbnailId
    val request = ImageRequest.Builder(applicationContext)
        .data(ThumbnailModel(thumbnailId))
        .size(notificationWidth, notificationHeight)
        .target(object : Target {
            override fun onSuccess(value: Drawable) {
                notification.setLargeIcon(
                    BaseDownloadNotifier.toBitmap(value)
                )
                // The notification id is derived from the bundle's history id, and posting again
                // with the same id replaces the earlier notification instead of adding another.
                notificationManager.notify(
                    UpdateCheckIds.updateCheckId(bundle.bundleHistoryId),
                    notification.build()
                )
            }

            override fun onStart(value: Drawable?) {}

            override fun onError(value: Drawable?) {}
        }).build()
    // enqueue returns at once, so this function finishes before the image loads; if loading fails,
    // nothing is posted.
    apiService.imageLoader.enqueue(request)
}
