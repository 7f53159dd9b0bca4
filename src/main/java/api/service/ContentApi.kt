/*
 * Declares suspend Retrofit calls for titles, organizations and consent-form sites. Their paths
 * begin with a slash, so they resolve from the host root rather than under the base URL path.
 */
package api.service

import com.dalnotix.api.Response
import com.dalnotix.axis.Site
import com.dalnotix.s9object.OrganizationResponse
import com.dalnotix.s9object.Title
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ContentApi {

    /**
     * Get a title
     */
    @GET("/titles/{id}?maxS9Version=3.6.0")
    @ReauthRequired
    @WithFlags
    suspend fun getTitle(
        @Path("id") bundleHistoryId: String
    ): Response<Title>

    /**
     * Get the details of an organization
     */
    @GET("/organizations/{id}")
    @ReauthRequired
    @WithFlags
    suspend fun getOrganization(
        @Path("id") orgId: String
    ): Response<OrganizationResponse>

    @GET("/sites?deref=consentForm")
    @Unauthenticated
    @WithFlags
    suspend fun getConsentFormSites(
        @Query("slug") siteSlug: String
    ): Response<Array<Site>>
}
