package com.dalnotix.android

import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SmokeTest {
    @Test
    fun appNameResolves() {
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertEquals("Dalnotix", a.getString(com.dalnotix.android.axis.R.string.app_name))
    }
}
