package com.dalnotix.android.home.firestoreDatabase

import android.os.Parcelable
import com.google.firebase.firestore.PropertyName
import kotlinx.parcelize.Parcelize

/**
 * Data class representing user-selected alternative app icon, in firestore database.
 *
 * @param isEnabled Boolean flag indicating if the alternative icon has been set to be enabled.
 * @param alternateIconName The name of the selected alternative icon.
 */
@Parcelize
data class CustomAppIcon(
    @get:PropertyName("isEnabled")
    val isEnabled: Boolean = false,
    @get:PropertyName("alternateIconName")
    val alternateIconName: String = ""
) : Parcelable
