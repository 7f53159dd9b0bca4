/*
 * Wraps the API client for the organization screen. It creates per-slug site lookups, and it
 * applies or clears the chosen site, session and endpoint through the application object held as
 * the client's context store.
 */
package com.dalnotix.android.axis.login.repository

import api.service.DalnotixApiClient
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.api.Endpoint
import com.dalnotix.axis.Brand
import com.dalnotix.axis.Site

class SiteRepository(
    private val apiService: DalnotixApiClient,
    val isDevModeEnabled: Boolean
) : DalnotixRepository {

    fun isOperational(): Boolean {
        return apiService.isStoreOperational()
    }

    fun getSiteDataSource(slug: String): SiteDataSource {
        return SiteDataSource(apiService.apiService, slug)
    }

    fun resetAuthSessionAndSite() {
        // This cast throws ClassCastException if the context store is not the DalnotixApplication.
        val app = apiService.apiContextStore as DalnotixApplication
        // The site and brand are both cleared to null before the session is cleared.
        app.axisManager.setSite(app, null, null)
        app.clearSession()
    }

    fun resetUserProfile() {
        (apiService.apiContextStore as DalnotixApplication).loadUserProfile(null, false)
    }

    fun setSite(site: Site): Boolean {
        val app = apiService.apiContextStore as DalnotixApplication
        // Returns whatever the axis manager reports. A site without brand info is stored with a
        // null brand.
        return app.axisManager.setSite(
            app,
            site,
            site.brandInfo?.run { Brand(this) }
        )
    }

    fun switchEndpoint(endpoint: Endpoint) {
        val app = apiService.apiContextStore as DalnotixApplication
        app.switchEndpoint(endpoint)
        app.clearSession()
    }
}
