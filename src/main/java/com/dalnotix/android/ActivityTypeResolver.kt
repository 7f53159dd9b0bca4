/*
 * Loads the organization's feature settings from Firestore and, when AR Inkdocs is on, a map from
 * bundle ID to exhibit ID lists, and delivers both as a pair through a ResultCallback.
 * ensureSignedInThenFetch makes sure a Firebase user exists before fetchOrgFeatureData reads the
 * org document and, if needed, its "ARQuickLookInkdocs" subcollection. Each failure path ends in
 * onError rather than leaving the caller waiting. The remaining methods do not use Firebase: they
 * map activity verbs or objects to filter type strings and test whether a tab ID belongs to the
 * update or notice screens.
 */
package com.dalnotix.android

import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.learning.TeamManagerFilterState
import com.dalnotix.android.home.firestoreDatabase.OrgFeatureData
import com.dalnotix.android.utils.ResultCallback
import app.firebase.FirebaseManager

class ActivityTypeResolver {
    /**
     * Reads the org document only once a user exists, either the current one or a new anonymous
     * one.
     */
    fun ensureSignedInThenFetch(firebaseManager: FirebaseManager, callback: ResultCallback<Pair<OrgFeatureData, Map<String, List<String>>>>) {
        val auth = firebaseManager.auth
        // Only the success path continues. If anonymous sign-in fails, the callback reports
        // an error.
        if (auth.currentUser == null) {
            auth.signInAnonymously().addOnSuccessListener {
                fetchOrgFeatureData(firebaseManager, callback)
            }.addOnFailureListener { exception ->
                callback.onError(exception.localizedMessage ?: "error")
            }
        } else {
            fetchOrgFeatureData(firebaseManager, callback)
        }
    }

    /**
     * The org document ID is the current site's organization ID. A null or blank ID reports an
     * error without any request, and a missing document or one that does not deserialize reports
     * "error" too.
     */
    private fun fetchOrgFeatureData(
        firebaseManager: FirebaseManager,
        callback: ResultCallback<Pair<OrgFeatureData, Map<String, List<String>>>>
    ) {
        val collectionRef = firebaseManager.featureOverridesCollection
        val orgId = AppServices.getInstance().apiContext?.site?.organizationId
        if (orgId != null && !orgId.isBlank()) {
            collectionRef.document(orgId)
                .get()
                .addOnSuccessListener {
                    val firestoreData = it.toObject(OrgFeatureData::class.java)
                    // The subcollection is queried only for orgs with AR Inkdocs enabled, so other
                    // orgs cost one request.
                    if (firestoreData != null && firestoreData.doesSupportARInkdocs) {
                        // Get us the AR_INKDOCS data map
                        collectionRef.document(orgId)
                            .collection("ARQuickLookInkdocs")
                            .get()
                            .addOnSuccessListener { querySnapshot ->
                                val mapData = mutableMapOf<String, List<String>>()
                                // An empty subcollection still succeeds, with an empty map.
                                if (!querySnapshot.isEmpty()) {
                                    for (document in querySnapshot.documents) {
                                        // Documents without an exhibitIds field are skipped; for
                                        // example, document "b1" with exhibitIds ["e1", "e2"]
                                        // becomes the entry b1 -> [e1, e2].
                                        val exhibitIds = document.get("exhibitIds")
                                        if (exhibitIds != null) {
                                            val bundleId = document.id
                                            mapData[bundleId] = (exhibitIds as ArrayList<String>).toList()
                                        }
                                    }
                                }
                                callback.onSuccess(Pair(firestoreData, mapData))
                            }
                            .addOnFailureListener { exception ->
                                callback.onError(exception.localizedMessage ?: "error")
                            }
                    } else {
                        // If we don't have AR features to parse, still set the data
                        firestoreData?.let { orgFeatureData ->
                            callback.onSuccess(
                                Pair(
                                    orgFeatureData,
                                    emptyMap<String, List<String>>()
                                )
                            )
                        } ?: callback.onError("error")
                    }
                }
                .addOnFailureListener { exception ->
                    callback.onError(exception.localizedMessage ?: "error")
                }
        } else {
            callback.onError("error")
        }
    }

    /**
     * Only the two remote sign-off verbs map to the Approvals filter type; any other verb,
     * including unknown ones, maps to Active.
     */
    fun typeForVerb(verb: String): String {
        return when (verb) {
            "course:remote-sign-off-requested",
            "course:step-remote-sign-off-requested" ->
                TeamManagerFilterState.Approvals().type
            else -> TeamManagerFilterState.Active().type
        }
    }

    /**
     * An Update is typed by the verb of its first stream activity, and a null verb gives null. A
     * String is returned as is, taken to already be a type, and any other object gives null.
     */
    fun typeForActivity(activity: Any?): String? {
        return when {
            activity == null -> null
            activity is Update -> {
                val streamActivity = activity.activitiesList[0]
                streamActivity.verb?.let { typeForVerb(it) }
            }
            activity is String -> activity
            else -> null
        }
    }

    fun isUpdateScreen(activeTab: Int): Boolean {
        // By De Morgan this is true when activeTab equals any of the four IDs: alerts tab, update
        // activity, notice detail or notices list.
        return !(activeTab != TabIds.alertsTabId &&
                activeTab != R.id.updateActivityFragment &&
                activeTab != R.id.NoticeDetail && activeTab != R.id.noticesListFragment)
    }

    /**
     * Checks the same four IDs as isUpdateScreen, only in another order, so both methods return
     * the same result for every input.
     */
    fun isNoticeScreen(activeTab: Int): Boolean {
        return !(activeTab != TabIds.alertsTabId && activeTab != R.id.NoticeDetail &&
                activeTab != R.id.updateActivityFragment &&
                activeTab != R.id.noticesListFragment)
    }
}
