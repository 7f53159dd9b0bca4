package com.dalnotix.android.library

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.widget.BrandedLauncherAppWidgetProvider
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.await

/** The widget pin offer, in a process of its own: it needs the org features that the app's first foregrounding loads. */
@RunWith(RobolectricTestRunner::class)
class LibraryWidgetPinTest {
    private val app = ApplicationProvider.getApplicationContext<DalnotixApplication>()

    /** LR29: for an organisation with its own app icon, the first library update after the login offers to pin the widget. */
    @Test
    fun theFirstLibraryUpdateAfterTheLoginOffersToPinTheWidget() {
        FirebaseFirestore.getInstance().collection("featureOverrides").document("org1").set(mapOf("customAppIcon" to mapOf("isEnabled" to true)))
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_APP_WIDGETS, true)
        val widgets = AppWidgetManager.getInstance(app)
        shadowOf(widgets).setRequestPinAppWidgetSupported(true)
        libraryTab(signedInInForeground { it.customAppIcon.isEnabled })
        await { widgets.getAppWidgetIds(ComponentName(app, BrandedLauncherAppWidgetProvider::class.java)).isNotEmpty() }
        assertEquals(1, widgets.getAppWidgetIds(ComponentName(app, BrandedLauncherAppWidgetProvider::class.java)).size)
    }
}
