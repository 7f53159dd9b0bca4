package com.dalnotix.android.utils

import com.dalnotix.android.ask.api.AskDalnotixPlatformData
import app.ask.PlatformDataProvider
import app.firebase.FirebaseManager

/**
 * Fetches the AskDalnotix platform data document and hands it to the provider.
 */
fun loadPlatformData(
    firebaseManager: FirebaseManager,
    platformDataProvider: PlatformDataProvider
) {
    // The AskDalnotix document in the platform data collection holds this data.
    val askDalnotixPlatformData = firebaseManager.getPlatformDataCollection()
        .document("AskDalnotix")
    askDalnotixPlatformData.get()
        .addOnSuccessListener { documentSnapshot ->
            val platformData =
                documentSnapshot.toObject(AskDalnotixPlatformData::class.java)
                    ?: AskDalnotixPlatformData()
            // A missing or unmappable document falls back to default AskDalnotixPlatformData, so
            // the provider always gets an object on success.
            platformDataProvider.savePlatformData(platformData)
        }
        .addOnFailureListener { e ->
            LogUtils.logDebug("PlatformDataUtils", "Fetching askDalnotix data failed " + e.localizedMessage)
        }
}
