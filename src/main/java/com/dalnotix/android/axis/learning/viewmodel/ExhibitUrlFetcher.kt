package com.dalnotix.android.axis.learning.viewmodel

import com.google.firebase.storage.ListResult
import com.google.firebase.storage.StorageReference
import com.dalnotix.android.utils.LogUtils
import dj.P0
import dj.Y0
import dj.u
import zf.v0

/**
 * Collects the download URLs of an exhibit's glb files and publishes all exhibit image maps once the
 * last exhibit has been handled.
 */
private class ExhibitUrlFetcher(
    private val exhibitIds: List<String>,
    private val exhibitId: String,
    private val model: InkdocTocViewModel,
    private val exhibitImageMaps: MutableMap<String, MutableMap<String, String>>
) : Function1<ListResult, Unit> {
  override fun invoke(result: ListResult) {
    val allItems = result.items
    val items: List<StorageReference> =
        allItems.filter { it.path.u("glb") }

    // Each exhibit gets its own map, which is stored only once a URL has arrived for every glb
    // item.
    val exhibitMap = mutableMapOf<String, String>()

    if (items.isNotEmpty()) {
      // URLs arrive asynchronously. A failure is only logged, which leaves this exhibit's map
      // short, so it is not stored.
      items.forEach { item ->
        item.downloadUrl
            .addOnSuccessListener { downloadUrl ->
              val tag = item.path.P0('/').Y0(".")
              exhibitMap[tag] = downloadUrl.toString()
              if (exhibitMap.size == items.size) {
                exhibitImageMaps[exhibitId] = exhibitMap
                if (exhibitIds.v0() == exhibitId) {
                 // The maps are set before the loaded flag; exhibits that finish later publish the
                 // maps again.
                 model.exhibitImageMapsLiveData.value = exhibitImageMaps
                  model._arFeaturesLoaded.value =  true}
                else if (model._arFeaturesLoaded.value == true) {
                  model.exhibitImageMapsLiveData.value = exhibitImageMaps
                }
              }
            }
            .addOnFailureListener { exception -> LogUtils.logError("InkdocTocViewModel", exception.message ?: "Cannot fetch Download Url") }
      }
    } else if (exhibitIds.v0() == exhibitId) {
      // With no glb files nothing is added for this exhibit, but the maps gathered so far are
      // still published when the exhibit matches.
      model.exhibitImageMapsLiveData.value = exhibitImageMaps
      model._arFeaturesLoaded.value =  true}
  }
}
