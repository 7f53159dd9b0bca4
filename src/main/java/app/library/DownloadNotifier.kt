package app.library

import android.app.NotificationManager
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.app.NotificationCompat
import api.service.DalnotixApiClient
import com.dalnotix.android.library.BaseDownloadNotifier
import com.dalnotix.android.utils.ThumbnailModel
import com.dalnotix.android.utils.UpdateCheckIds
import com.dalnotix.s9object.Bundle

/**
 * Builds the thumbnail request at the given size; the notification is posted only from callback a,
 * while c and d do nothing.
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
    val request = p7.g_2.a_2(applicationContext)
        .d(ThumbnailModel(thumbnailId))
        .r(notificationWidth, notificationHeight)
        .w(object : r7.a_2 {
            override fun a(value: Drawable?) {
                notification.setLargeIcon(
                    BaseDownloadNotifier.Companion.toBitmap(value)
                )
                // The id is derived from bundleHistoryId, so repeated calls for one bundle replace
                // a single notification instead of adding more.
                notificationManager.notify(
                    UpdateCheckIds.updateCheckId(bundle.bundleHistoryId),
                    notification.build()
                )
            }

            override fun c(value: Drawable?) {}

            override fun d(value: Drawable?) {}
        }).a()
    apiService.imageLoader.d(request)
}
