/*
 * Creates and stores an analytics user identifier, and loads analytics event definitions from
 * bundled JSON assets. createUserId fetches and activates remote config and looks up the given
 * site slug in the organization list read from a config key. On a match it saves a random UUID
 * joined with that organization's internal id in private shared preferences, and it reports the
 * outcome through the callback. firebaseCreateUserAndLogLoginEvent runs that flow when
 * FeatureFlags.isSupported() is true and a site slug exists, then passes a new id to the
 * application and logs a login event. getObject reads an asset into a JSONObject, and the two
 * getAnalyticsKeys methods turn its events or eventParams array into a map.
 */
package com.dalnotix.android.axis.analytics

import android.content.Context
import android.content.SharedPreferences
import android.content.res.AssetManager
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.utils.parseEventNames
import com.dalnotix.android.utils.parseEventParams
import com.dalnotix.android.utils.FeatureFlags
import com.dalnotix.android.utils.LogUtils
import java.io.IOException
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import android.os.Bundle

/**
 * The string under this remote config key is parsed as a JSON object, and getOrgId reads its
 * organization array.
 */
private const val FIREBASE_REMOTE_CONFIG_ORG_LIST_KEY = "analytics_slugs"
/**
 * Fields of each organization entry: slug holds either one slug or a comma-separated list, and
 * internalId is what getOrgId returns on a match.
 */
private const val INTERNAL_ID = "internalId"
private const val ORGANIZATION = "organization"
private const val SLUG = "slug"

class AnalyticsUtils {

    companion object {

        private const val TAG = "AnalyticsUtils"

        const val APP_EVENT_FILE = "Analytics/AppEvents.json"
        const val NAVIGATION_FILE = "Analytics/NavigationEvents.json"
        const val HOME_TAB_EVENTS_FILE = "Analytics/HomeTabEvents.json"
        const val MY_COURSES_EVENTS_FILE = "Analytics/MyCoursesEvents.json"
        const val MANAGE_TEAMS_EVENTS_FILE = "Analytics/ManageTeamsEvents.json"
        const val NOTICES_EVENTS_FILE = "Analytics/NoticesEvents.json"
        const val TEAM_COURSES_EVENT_FILE = "Analytics/TeamCoursesEvents.json"
        const val TRAINEE_DETAILS_EVENTS_FILE = "Analytics/TraineeDetailsEvents.json"
        const val ASSIGN_COURSE_EVENTS_FILE = "Analytics/AssignCourseEvents.json"
        const val CHAPTER_EVENT_FILE = "Analytics/ChapterEvents.json"
        const val INKDOC_EVENTS_FILE = "Analytics/InkdocEvents.json"
        const val LIBRARY_EVENT_FILE = "Analytics/LibraryEvents.json"
        const val ASK_DALNOTIX_EVENTS_FILE = "Analytics/AskDalnotix.json"
        const val STEP_DETAILS_EVENTS_FILE = "Analytics/StepDetailsEvents.json"
        const val GEOFENCE_EVENTS_FILE = "Analytics/GeofenceEvents.json"
        const val TRAINER_SIGN_OFF_EVENTS_FILE = "Analytics/TrainerSignoffEvents.json"
        const val CONVERSION_EVENT_FILE = "Analytics/ConversionEvents.json"
        const val COURSE_DETAILS_EVENTS_FILE = "Analytics/CourseDetailsEvents.json"
        /**
         * The saved value has the form "uuid:internalId" and lives in the preferences file named
         * below.
         */
        const val UNIQUE_USER_ID_KEY = "UserIdentifier"
        const val ANALYTICS_SHARED_PREF_NAME = "UserKeyAnalytics"

        /**
         * Top-level array names read from the event asset files by getAnalyticsKeysForEventPackage
         * and getAnalyticsKeysForEventParamsPackage.
         */
        const val EVENTS = "events"
        const val EVENT_PARAMS = "eventParams"

    }

    /**
     * Calls onSuccess with the new id only when an id is created and saved. It calls
     * onSuccess(null) when an id is already saved, the list is blank, or no organization matches.
     * It calls onFailure when the fetch fails or when parsing or reading the list throws
     * JSONException. If remoteConfig is null, no listener is attached and the callback is never
     * called.
     */
    fun createUserId(context: Context, slug: String, callback: CallBackInterface<String>) {

        val sharedPreferences = context.getSharedPreferences(ANALYTICS_SHARED_PREF_NAME, Context.MODE_PRIVATE)

        val remoteConfig = DalnotixApplication.get(context).remoteConfig
        remoteConfig?.fetchAndActivate()
            ?.addOnSuccessListener {

                val id: String = UUID.randomUUID().toString()

                val organizationList: String = remoteConfig.getString(FIREBASE_REMOTE_CONFIG_ORG_LIST_KEY)

                var orgObject: JSONObject? = null

                // When an id is already stored, it is neither replaced nor returned; control falls
                // through to onSuccess(null).
                if (!isUserIdSaved(sharedPreferences)) {
                  try {

                    if (!organizationList.isBlank()) {
                        // A malformed list throws JSONException here; it is caught below and
                        // reported as a failure.
                        orgObject = JSONObject(organizationList)
                    }

                    orgObject?.let {
                        val orgId: String? = getOrgId(slug, it)

                        orgId?.let {
                            // For example, an organization whose internalId is "42" yields the
                            // generated UUID, a colon, then 42.
                            val uniqueId = "$id:$orgId"

                            val editor = sharedPreferences.edit()
                            editor.putString(UNIQUE_USER_ID_KEY, uniqueId)
                            // apply writes to disk asynchronously, but reads through the same
                            // preferences, such as isUserIdSaved, see the value at once.
                            editor.apply()
                            callback.onSuccess(uniqueId)
                            // Returning here skips the onSuccess(null) fallthrough below, so the
                            // callback fires once.
                            return@addOnSuccessListener
                        }
                    }
                  } catch (e: JSONException) {
                      callback.onFailure("FAILED TO PARSE REMOTE CONFIG ANALYTICS ORG LIST")
                      return@addOnSuccessListener
                  }
                }

                callback.onSuccess(null)

            }
            ?.addOnFailureListener {
                callback.onFailure("FAILED TO GET REMOTE CONFIGS FOR ANALYTICS ORG LIST")
            }
    }

    /**
     * Does nothing when the feature flag is off or no site slug is known. Failures are only
     * logged. A null success, which includes the case where an id already exists, sets no id and
     * logs no login event.
     */
    fun firebaseCreateUserAndLogLoginEvent(context: Context) {
        val dalnotixApplication = DalnotixApplication.get(context)
        val axis = dalnotixApplication.axisManager.axis
        val orgSlug = axis?.site?.slug

        if (FeatureFlags.isSupported() && orgSlug != null) {
            createUserId(context, orgSlug, object : CallBackInterface<String> {
                override fun onFailure(message: String) {
                    LogUtils.logDebug("AnalyticsUtils", "$message w/ firebaseCreateUserAndLogLoginEvent method")
                }

                override fun onSuccess(object2Return: String?) {
                    if (object2Return != null) {
                        dalnotixApplication.setAnalyticsUserId(object2Return)
                        // This runs after setAnalyticsUserId, so the login event is logged only
                        // after the new id has been handed to the application.
                        AnalyticsDataSource.destroyAnalyticsDataSouce()
                        dalnotixApplication.logAnalyticsEvent(EventTypes.APP_EVENT, AppEvents.LOGIN.lookupKey)
                    }
                }
            })
        }
    }

    /**
     * True only for a stored value that is non-null and non-empty.
     */
    fun isUserIdSaved(pref: SharedPreferences): Boolean {
        val uniqueUserId = pref.getString(UNIQUE_USER_ID_KEY, null)
        return !(uniqueUserId == null || uniqueUserId.isEmpty())
    }

    /**
     * With the key removed, the next createUserId call stores a fresh id.
     */
    fun removeUserId(pref: SharedPreferences) {
        pref.edit().remove(UNIQUE_USER_ID_KEY).apply()
    }

    /**
     * Scans the organization entries in order and returns the internalId of the first entry whose
     * slug matches. It returns null when the array is absent or nothing matches. A JSONException
     * propagates when an entry is not an object or lacks slug or internalId.
     */
    @Throws(JSONException::class)
    fun getOrgId(slug: String, orgs: JSONObject) : String? {

        val organizationJsonArray = orgs.optJSONArray(ORGANIZATION)

        organizationJsonArray?.let {  orgArray ->
            for (index in 0..orgArray.length() - 1) {
                val orgObject = orgArray.getJSONObject(index)

                // A slug value of "a, b ,c" is split and trimmed to a, b and c, so the slug "b"
                // matches this entry.
                if (orgObject.getString(SLUG).contains(",")) {

                    // Split by comma
                    val slugs: String = orgObject.getString(SLUG)
                    val splitList = slugs.split(",")
                    val trimmedSlugs: MutableList<String> = ArrayList()
                    for (s in splitList) {
                        trimmedSlugs.add(s.trim())
                    }
                    // Matches only when the slug occurs exactly once in the list
                    var isValid = false
                    var filteredSlug: String? = null
                    // With the list "a, b, a" and the slug "a", the second hit resets isValid to
                    // false, so this entry is skipped and the scan moves on to the next
                    // organization.
                    for (candidate in trimmedSlugs) {
                        if (candidate == slug) {
                            if (!isValid) {
                                isValid = true
                                filteredSlug = candidate
                            } else {
                                isValid = false
                                break
                            }
                        }
                    }

                    if (isValid && filteredSlug != null) {
                       return orgObject.getString(INTERNAL_ID)
                    }
                }
                else if (orgObject.getString(SLUG) == slug) {
                    return orgObject.getString(INTERNAL_ID)
                }
            }
        }

        return null
    }

    /**
     * Sizes the buffer from available() and decodes the bytes as UTF-8. An IOException is logged
     * and null is returned. A JSONException from malformed content is not caught here and reaches
     * the caller.
     */
    fun getObject(assets: AssetManager, file: String): JSONObject? {

        try {
            val open = assets.open(file)
            val buffer = ByteArray(open.available())
            open.read(buffer)
            open.close()
            return JSONObject(String(buffer, Charsets.UTF_8))
        } catch (e: IOException) {
            LogUtils.logDebug(AnalyticsUtils::class.java.name, "Failed to get JSON Object")
        }

        return null
    }

    /**
     * Returns an empty map when the asset cannot be read or has no events array; otherwise the map
     * holds what parseEventNames builds from that array.
     */
    fun getAnalyticsKeysForEventPackage(assets: AssetManager, eventFilePath: String): HashMap<String,String> {

        val resultHashMap = HashMap<String, String>()

        try {
            getObject(assets, eventFilePath)?.let {
                it.optJSONArray(EVENTS)?.let {
                    resultHashMap.putAll(parseEventNames(it))
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
            LogUtils.logDebug(AnalyticsUtils::class.java.name, "Failed to get EventName")
        }

        return resultHashMap
    }

    fun getAnalyticsKeysForEventParamsPackage(assets: AssetManager, eventFilePath: String): HashMap<String, Pair<String, Bundle>> {

        var resultHashMap = HashMap<String, Pair<String, Bundle>>()

        try {
            getObject(assets, eventFilePath)?.let { jsonObject ->
                jsonObject.optJSONArray(EVENT_PARAMS)?.let {
                    // The top-level event name is read only when an eventParams array exists, and
                    // getString throws JSONException if the name is missing.
                    val eventName = jsonObject.getString(EventDetails.EVENT_NAME.key)
                    // The result is replaced by parseEventParams' map rather than merged into the
                    // empty one.
                    resultHashMap = parseEventParams(eventName, it)
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
            LogUtils.logDebug(AnalyticsUtils::class.java.name, "Failed to get EventName")
        }

        return resultHashMap
    }
}
