/*
 * Creates an access token by POSTing create parameters to the host-root accesstokens path through
 * a suspend Retrofit call.
 */
package api.service

import com.dalnotix.api.Response
import com.dalnotix.s9object.AccessToken
import retrofit2.http.Body
import retrofit2.http.POST

interface AccessTokenApi {

    @POST("/accesstokens")
    @Unauthenticated
    @WithFlags
    suspend fun createAccessToken(
        @Body createParams: AccessToken.CreateParam,
    ): Response<AccessToken>
}
