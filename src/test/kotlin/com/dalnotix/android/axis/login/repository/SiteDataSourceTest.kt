/*
 * Checks the organisation lookup by slug. Each test seeds a local BackendServer with one site,
 * stores the server's URL as the API client's base URL, builds a SiteDataSource for a slug, and
 * waits until its network state leaves LOADING. A known slug must end LOADED with the seeded
 * site's organisation, and an unknown one must end in the error state with no site.
 */
package com.dalnotix.android.axis.login.repository

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import api.service.DalnotixApiClient
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.SiteResponseState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/** The organisation lookup of the start screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SiteDataSourceTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server, and stop
     * shuts it down afterwards.
     */
    private val server = BackendServer()

    @After
    fun stop() = server.stop()

    private fun lookUp(slug: String): SiteDataSource {
        val context = ApplicationProvider.getApplicationContext<Context>()
        server.seed("""{"sites": [{"s9id": "site1", "slug": "harbour", "organizationId": "org1"}]}""")
        // commit writes synchronously, so the URL is stored before DalnotixApiClient is built on
        // the next line.
        context.getSharedPreferences(DalnotixApiClient.PREFERENCES, 0).edit()
            .putString(DalnotixApiClient.BASE_URL_KEY, server.start(0)).commit()
        val source = SiteDataSource(DalnotixApiClient(context, null).apiService, slug)
        // Idling the main looper lets results posted to it reach networkState. After 10 seconds
        // the loop gives up and returns anyway, so a lookup that never finishes fails the
        // assertions while still LOADING.
        val end = System.currentTimeMillis() + 10_000
        while (source.networkState.value == SiteResponseState.LOADING && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return source
    }

    @Test
    fun aKnownOrganisationGivesItsSite() {
        val source = lookUp("harbour")
        assertEquals(SiteResponseState.LOADED, source.networkState.value)
        assertEquals("org1", source.site.value?.organizationId)
    }

    @Test
    fun anUnknownOrganisationIsReportedAndGivesNoSite() {
        val source = lookUp("nowhere")
        // The error state carries the string resource id, so this checks both that the lookup
        // failed and which message it reports.
        assertEquals(SiteResponseState.error(R.string.axis_organization_error), source.networkState.value)
        assertNull(source.site.value)
    }
}
