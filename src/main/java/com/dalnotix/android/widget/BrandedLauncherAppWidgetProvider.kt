/*
 * Drives a home-screen app widget that opens LauncherActivity with the current site's organization
 * id and shows an icon chosen by the site's slug. onUpdate picks one of two paths. updateWithIcon
 * sets a bundled mipmap bitmap and pushes the whole view at once. updateBrandedWidget pushes the
 * view without an image, then loads the brand logo with Coil, and LogoTarget patches the image in
 * later. createPreview builds the matching static preview, and onEnabled reports the enabling to
 * Crashlytics.
 */
package com.dalnotix.android.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.RemoteViews
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LauncherActivity
import com.dalnotix.android.OrgFeatureLiveData
import com.dalnotix.android.axis.R
import androidx.core.graphics.drawable.toBitmap
import com.dalnotix.android.utils.LogUtils
import coil.Coil
import ke.BrandedSlugs
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.target.Target

class BrandedLauncherAppWidgetProvider : AppWidgetProvider() {

    /**
     * Coil target that gets the loaded logo and applies it to the same RemoteViews and widget ids
     * the caller already pushed; the start and error callbacks do nothing, so a failed load leaves
     * the widget as last updated, with no logo.
     */
    private class LogoTarget(
        private val views: RemoteViews,
        private val appWidgetManager: AppWidgetManager,
        private val appWidgetIds: IntArray
    ) : Target {

        override fun onStart(placeholder: Drawable?) {
        }

        override fun onSuccess(result: Drawable) {
            views.setImageViewBitmap(R.id.appwidget_image, (result as BitmapDrawable).bitmap)
            // A partial update merges only the new image into the widgets and keeps the click
            // intent set by the earlier full update.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views)
        }

        override fun onError(error: Drawable?) {
        }
    }

    companion object {
        private val TAG = BrandedLauncherAppWidgetProvider::class.java.simpleName

        /**
         * Builds the widget preview for a slug: the testingparty slug and each slug from
         * BrandedSlugs get a bundled icon, and any other slug keeps the layout's own image; if
         * getDrawable returns null the image stays unset.
         */
        fun createPreview(context: Context, slug: String): RemoteViews {
            return RemoteViews(
                context.packageName,
                R.layout.branded_launcher_app_preview
            ).apply {
                if (slug == "testingparty") {
                    context.getDrawable(R.mipmap.ic_testingparty)?.let {
                        setImageViewBitmap(R.id.appwidget_image, it.toBitmap())
                    }
                } else if (slug in BrandedSlugs.getSlugs()) {
                    context.getDrawable(R.mipmap.ic_servicenow)?.let {
                        setImageViewBitmap(R.id.appwidget_image, it.toBitmap())
                    }
                }
            }
        }
    }

    /**
     * Builds the widget for a site with a brand by installing the click intent, pushing the view
     * at once, then loading the logo asynchronously for LogoTarget to add; with no brand it shows
     * a toast and leaves the widget untouched.
     */
    private fun updateBrandedWidget(
        context: Context,
        dalnotixApplication: DalnotixApplication,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val package_name = context.packageName
        val views = RemoteViews(package_name, R.layout.branded_launcher_app_widget)

        val brand = dalnotixApplication.getAxisManager().axis.brand
        if (brand != null) {
            val iconSize = context.resources.getDimension(R.dimen.launcher_icon_size).toInt()
            LogUtils.logDebug(TAG, "iconSize: $iconSize")
            val intent = Intent()
                .setClass(context, LauncherActivity::class.java)
                .setAction("com.dalnotix.android.widget_launch")
                .putExtra(
                    "com.dalnotix.android.widget_organizationId",
                    dalnotixApplication.getAxisManager().getAxis().site?.organizationId
                )

            // Same request code and intent as in updateWithIcon; extras do not tell PendingIntents
            // apart, so FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the current
            // organization id extra.
            views.setOnClickPendingIntent(
                android.R.id.background,
                PendingIntent.getActivity(
                    context,
                    20220916,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )

            // Pushed before the image request, so the widget is clickable even when the logo load
            // is slow or fails.
            appWidgetManager.updateAppWidget(appWidgetIds, views)

            // The request is sized to the launcher icon dimension in pixels, and it is cached in
            // memory under the logo URL plus a suffix, which keeps this size apart from other
            // cached loads of the same URL.
            val request = ImageRequest.Builder(context.applicationContext)
                .data(brand.logoUrl)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .memoryCacheKey("${brand.logoUrl}-launcher")
                .size(iconSize, iconSize)
                .target(LogoTarget(views, appWidgetManager, appWidgetIds))
                .build()

            val imageLoader = Coil.imageLoader(context.applicationContext)
            imageLoader.enqueue(request)
        } else {
            Toast.makeText(context, R.string.add_widget_error_message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Builds the widget from a bundled icon resource in one full update, with the same click
     * intent as updateBrandedWidget; a drawable that cannot be loaded leaves the image unset.
     */
    private fun updateWithIcon(
        context: Context,
        dalnotixApplication: DalnotixApplication,
        appWidgetManager: AppWidgetManager,
        iconId: Int,
        appWidgetIds: IntArray
    ) {
        val views = RemoteViews(context.packageName, R.layout.branded_launcher_app_widget)

        val intent = Intent()
            .setClass(context, LauncherActivity::class.java)
            .setAction("com.dalnotix.android.widget_launch")
            .putExtra(
                "com.dalnotix.android.widget_organizationId",
                dalnotixApplication.getAxisManager().getAxis().site?.organizationId
            )

        context.getDrawable(iconId)?.let { drawable ->
            views.setImageViewBitmap(R.id.appwidget_image, drawable.toBitmap())
        }

        views.setOnClickPendingIntent(
            android.R.id.background,
            PendingIntent.getActivity(
                context,
                20220916,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )

        appWidgetManager.updateAppWidget(appWidgetIds, views)
    }

    /**
     * Runs when the first instance of this widget is placed. It records a WidgetEnabledException
     * in Crashlytics carrying the organization id, or fixed placeholder text when no site is set.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)

        val dalnotixApplication = DalnotixApplication.get(context)
        val site = dalnotixApplication.getAxisManager().axis.site

        FirebaseCrashlytics
            .getInstance()
            .recordException(
                WidgetEnabledException(organizationId = site?.organizationId ?: "No organization available"),
            )
    }

    /**
     * Chooses the rendering path by slug: testingparty and BrandedSlugs slugs get their bundled
     * icon when the org's customAppIcon feature is enabled, else ic_launcher; any other slug goes
     * to the remote brand logo path. Example: a BrandedSlugs slug with the feature disabled shows
     * ic_launcher.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val dalnotixApplication = DalnotixApplication.get(context)
        val site = dalnotixApplication.getAxisManager().axis.site
        val siteSlug = site?.slug

        val orgFeatureLiveData = OrgFeatureLiveData.getInstance(context)
        val orgFeatureData = orgFeatureLiveData.getFeatureData().first
        val hasCustomIconEnabled = orgFeatureData.customAppIcon.isEnabled

        if (siteSlug == "testingparty") {
            updateWithIcon(
                context,
                dalnotixApplication,
                appWidgetManager,
                if (hasCustomIconEnabled) R.mipmap.ic_testingparty else R.mipmap.ic_launcher,
                appWidgetIds
            )
        } else if (siteSlug in BrandedSlugs.getSlugs()) {
            updateWithIcon(
                context,
                dalnotixApplication,
                appWidgetManager,
                if (hasCustomIconEnabled) R.mipmap.ic_servicenow else R.mipmap.ic_launcher,
                appWidgetIds
            )
        } else {
            updateBrandedWidget(context, dalnotixApplication, appWidgetManager, appWidgetIds)
        }
    }
}
