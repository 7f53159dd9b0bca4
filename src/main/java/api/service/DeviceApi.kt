/*
 * Registers and unregisters the device through two Call-returning Retrofit endpoints. Registration
 * posts a CreateDeviceRequest and yields a PushTokenResponse.
 */
package api.service

import com.dalnotix.api.NodeResponse
import com.dalnotix.axis.CreateDeviceRequest
import com.dalnotix.axis.PushTokenResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Path

interface DeviceApi {
    @ReauthRequired
    @POST("v1/devices")
    fun registerDevice(
        @Body createDevicePayload: CreateDeviceRequest
    ): Call<NodeResponse<PushTokenResponse>>

    /**
     * The deviceId fills the path segment, and nothing is sent until the returned Call is run.
     */
    @ReauthRequired
    @DELETE("v1/devices/{deviceId}")
    fun unregisterDevice(
        @Path("deviceId") deviceId: String
    ): Call<NodeResponse<String>>
}
