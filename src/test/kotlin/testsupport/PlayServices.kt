package testsupport

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host as a device with Google Play services: asked through play-services-base's GoogleApiAvailability, it
 * answers SUCCESS, as such a device does (Robolectric 4.18.1 ships no Play services shadow, and the host has no
 * signed Play services package). Set for every test in robolectric.properties; BaseActivity's check runs as written.
 */
@Implements(GoogleApiAvailability::class)
class PlayServicesPresent {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}
