package app.banner

import android.content.res.Resources
import com.dalnotix.android.axis.analytics.CallBackInterface
import com.dalnotix.android.banner.BannerMessageDetails
import com.google.firebase.firestore.CollectionReference

/**
 * Loads the maintenance banner from the remote-config collection (document "banner") and turns
 * its message into the text the warning notification shows.
 */
class BannerMessageLoader {

    /** Reports a [BannerMessageDetails]; a missing document gives the defaults, which show nothing. */
    fun loadBannerMessage(collection: CollectionReference, callback: CallBackInterface<Any>) {
        collection.document(BANNER_DOCUMENT).get()
            .addOnSuccessListener { snapshot ->
                callback.onSuccess(snapshot.toObject(BannerMessageDetails::class.java) ?: BannerMessageDetails())
            }
            .addOnFailureListener { error -> callback.onFailure(error.message ?: "banner not loaded") }
    }

    /** A message that names a string resource of the app is shown as that string, else as it is. */
    fun resolveMessage(message: String, resources: Resources, packageName: String): String {
        val id = resources.getIdentifier(message, "string", packageName)
        return if (id != 0) resources.getString(id) else message
    }

    private companion object {
        const val BANNER_DOCUMENT = "banner"
    }
}
