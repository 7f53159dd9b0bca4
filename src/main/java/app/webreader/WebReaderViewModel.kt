/*
 * Fetches download URLs for the .glb files of a bundle's AR inkdocs from cloud storage and
 * publishes them as a map from inkdoc to a map of file name to URL. maybeFetchARData decides
 * whether a fetch is needed. getExhibitUrlMap lists each inkdoc's storage folder and resolves
 * every URL asynchronously, and two nested counters detect when all callbacks are in. Finishing
 * sets the loading flag to true.
 */
package app.webreader

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.firebase.FirebaseManager
import com.dalnotix.android.OrgFeatureLiveData
import com.dalnotix.android.home.firestoreDatabase.OrgFeatureData
import com.dalnotix.android.utils.LogUtils

class WebReaderViewModel(
    private val bundleHistoryId: String,
    private val bundleIndex: Int,
    private val slug: String,
    val orgDataLiveData: OrgFeatureLiveData,
    private val storage: FirebaseManager?
) : ViewModel() {

    /**
     * Set to true when fetching has finished or was skipped, not while it is in progress.
     */
    private var loadingLiveData = MutableLiveData(false)
    /**
     * Starts as an empty map so observers have a value before any fetch completes.
     */
    val exhibitImageMapsLiveData: MutableLiveData<Map<String, Any>> = MutableLiveData(emptyMap())

    private fun getExhibitUrlMap(
        bundleHistoryId: String,
        slug: String,
        inkdocs: List<String>?
    ) {
        var mapOfUrls = mutableMapOf<String, Map<String, String>>()
        var inkdocsDone = 0
        // Publishes once every inkdoc has been stored, found empty or failed to list.
        fun inkdocDone() {
            inkdocsDone++
            if (inkdocsDone == inkdocs?.size) {
                exhibitImageMapsLiveData.value = mapOfUrls
                loadingLiveData.value = true
            }
        }
        // Collect download URLs of each inkdoc's .glb files
        inkdocs?.forEach { inkdoc ->
            val storageRef =
                storage?.getArInkdocsRef(bundleHistoryId, slug, inkdoc)
            // Success and failure of the listing each lead to exactly one inkdocDone call for this
            // inkdoc.
            storageRef?.listAll()?.addOnSuccessListener {
                // Keeps items whose path ends in glb, so chair.glb is kept and thumb.png is
                // skipped.
                val urls = it.items.filter { ref ->
                    ref.path.endsWith("glb")
                }
                var inkdocMap = mutableMapOf<String, String>()
                var urlsDone = 0
                // An inkdoc is stored once every one of its .glb URLs has resolved or failed.
                fun urlDone() {
                    urlsDone++
                    if (urlsDone == urls.size) {
                        mapOfUrls[inkdoc] = inkdocMap
                        inkdocDone()
                    }
                }
                if (urls.isNotEmpty()) {
                    for (url in urls) {
                        url.downloadUrl.addOnSuccessListener {
                            // Drops the folder and everything from the first dot, so
                            // a/b/chair.v2.glb becomes the key chair; files sharing that stem
                            // overwrite each other.
                            val fileName = url.path.substringAfterLast('/').substringBefore(".")
                            inkdocMap[fileName] = it.toString()
                            urlDone()
                        }.addOnFailureListener {
                            LogUtils.logDebug("WebReaderViewModel", it.message ?: "Cannot fetch Download Url")
                            // A failed URL still counts, so the inkdoc completes but is stored
                            // without that file.
                            urlDone()
                        }
                    }
                } else {
                    // An inkdoc with no .glb files counts as done without being stored.
                    inkdocDone()
                }

            }?.addOnFailureListener {
                LogUtils.logDebug("WebReaderViewModel", it.message)
                inkdocDone()
            }
        }
    }

    /**
     * The bundleHistoryId argument selects the exhibits entry, while slug comes from the
     * constructor; an unsupported organisation or a missing entry marks loading finished at once.
     */
    fun maybeFetchARData(
        bundleHistoryId: String,
        data: Pair<OrgFeatureData, Map<String, List<String>>>
    ) {
        val orgData = data.first
        val exhibitsData = data.second
        if (orgData.doesSupportARInkdocs
            && exhibitsData.containsKey(bundleHistoryId)
        ) {
            val inkdocs = exhibitsData[bundleHistoryId]
            getExhibitUrlMap(bundleHistoryId, slug, inkdocs)
        } else {
            loadingLiveData.value = true
        }
    }

    companion object
}
