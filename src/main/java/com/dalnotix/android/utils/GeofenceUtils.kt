/*
 * Loads the geofences that apply to one user and tests a location against them. checkUserGeofences
 * makes sure there is a Firebase user, signing in anonymously if needed, then reads the
 * organisation's document from the geofence collection. Only when that document maps to enabled
 * org data does it read the user's document in the org's "Users" subcollection. It then passes the
 * org locations, filtered by the user's id list, to the callback. Each path reports through the
 * callback's onSuccess or onError from inside a task listener, and isWithinAnyGeofence works on
 * the list that results.
 */
package com.dalnotix.android.utils

import android.location.Location
import app.firebase.FirebaseManager
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.firestore.DocumentReference
import com.dalnotix.axis.GeoFence
import com.dalnotix.axis.GeofenceOrgData
import com.dalnotix.axis.GeofenceOrgUserData
import com.dalnotix.axis.UserGeoFenceIds
import com.google.maps.android.SphericalUtil

object GeofenceUtils {

    private fun fetchOrgGeofenceData(
        firebaseManager: FirebaseManager,
        currentOrgName: String,
        username: String,
        callback: ResultCallback<GeofenceOrgUserData>
    ) {

        val document = firebaseManager.geofenceCollection.document(currentOrgName)
        val geofenceOrgDataTask = document.get()

        geofenceOrgDataTask
            .addOnSuccessListener { snapshot ->

                val orgdata = snapshot.toObject(GeofenceOrgData::class.java)

                // A missing document, one that fails to map, and a disabled org all report success
                // with a default-constructed GeofenceOrgUserData rather than an error, so callers
                // cannot tell these cases apart.
                if (orgdata != null && orgdata.isEnabled) {
                    fetchUserGeofenceData(
                        document,
                        username,
                        orgdata.locations,
                        orgdata.fencedImageName,
                        callback
                    )
                } else {
                    callback.onSuccess(GeofenceOrgUserData())
                }
            }
            .addOnFailureListener {
                callback.onError("FireBase signIn failed " + it.localizedMessage)
            }
    }

    /**
     * Reads the user's document under the org document and keeps only the org locations whose ids
     * it lists; the org's image name is passed through unchanged.
     */
    private fun fetchUserGeofenceData(
        firestore: DocumentReference,
        username: String,
        locationsList: List<GeoFence>,
        fencedImageName: String,
        callback: ResultCallback<GeofenceOrgUserData>
    ) {
        val userIdData = firestore.collection("Users")

        userIdData
            .document(username)
            .get()
            .addOnSuccessListener { snapshot ->
                val userGeofencesData = snapshot.toObject(UserGeoFenceIds::class.java)

                // A missing user document maps to null here, which filterUserGeofences turns into
                // an empty list.
                val filteredLocations: List<GeoFence> =
                    filterUserGeofences(userGeofencesData, locationsList)

                val geoFenceImage = fencedImageName

                callback.onSuccess(
                    GeofenceOrgUserData(
                        geoFenceImage,
                        filteredLocations
                    )
                )
            }
            .addOnFailureListener {
                callback.onError("Fetch geofence user data failed " + it.localizedMessage)
            }
    }

    @JvmStatic
    fun checkUserGeofences(
        firebaseManager: FirebaseManager,
        currentOrgName: String,
        username: String,
        callback: ResultCallback<GeofenceOrgUserData>
    ) {
        // With no current user an anonymous sign-in runs first; if it fails, an error is reported
        // and no fetch is tried.
        if (firebaseManager.getAuth().currentUser == null) {
            // Sign in
            val signInTask = firebaseManager.getAuth().signInAnonymously()
            signInTask
                .addOnSuccessListener {
                    fetchOrgGeofenceData(
                        firebaseManager,
                        currentOrgName,
                        username,
                        callback
                    )
                }
                .addOnFailureListener {
                    callback.onError("Fetch geofence data failed")
                }
        } else {
            //Already signed in
            fetchOrgGeofenceData(
                firebaseManager,
                currentOrgName,
                username,
                callback
            )
        }
    }

    /**
     * locationIdList is a comma-separated string of ints, and blank or non-numeric entries are
     * dropped: " 3, x,7" gives [3, 7] and keeps the locations with id 3 or 7. Null data or an
     * empty string keeps nothing, and the result keeps the order and any duplicates of
     * locationsList.
     */
    @JvmStatic
    fun filterUserGeofences(userGeofenceData: UserGeoFenceIds?, locationsList: List<GeoFence>): List<GeoFence> {

        val locationIds: List<Int> =
            if (userGeofenceData == null || userGeofenceData.locationIdList.length == 0) {
                listOf()
            } else {
                userGeofenceData.locationIdList.split(",").mapNotNull {
                    it.trim().toIntOrNull()
                }
            }

        return locationsList.filter { location ->
            locationIds.contains(location.id)
        }
    }


    @JvmStatic
    fun isWithinAnyGeofence(location: Location, userGeofences: List<GeoFence>): Boolean {

        for (geofence in userGeofences) {
            val radius = geofence.radius

            // computeDistanceBetween returns a great-circle distance in metres and it is compared
            // directly with radius, so radius must be in metres; a point exactly on the boundary
            // counts as inside.
            val distance = SphericalUtil.computeDistanceBetween(
                LatLng(location.latitude, location.longitude),
                LatLng(geofence.latitude, geofence.longitude)
            )

            LogUtils.logDebug("LocationUtils", "Distance to geofence is $distance meters")

            if (distance <= radius) {
                // Within the radius of at least one geofence
                return true
            }
        }

        // An empty geofence list always returns false.
        return false
    }
}
