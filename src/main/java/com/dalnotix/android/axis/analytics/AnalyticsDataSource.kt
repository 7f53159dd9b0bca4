/*
 * Loads analytics event tables from JSON assets once, into a single shared instance, and answers
 * lookups against them. Four tables map a lookup key straight to a String, and fourteen map it to
 * a Pair whose Bundle gets caller values written into it before the Pair is returned. The tables
 * are read only when the feature flag and analytics are both enabled; otherwise every table stays
 * null and both lookup methods return null. Callers obtain the instance through getInstance, and
 * destroyAnalyticsDataSouce drops it so the next getInstance reloads everything.
 */
package com.dalnotix.android.axis.analytics

import android.content.res.AssetManager
import android.os.Bundle
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.utils.FeatureFlags

/**
 * The private constructor leaves getInstance as the only way to create an instance.
 */
open class AnalyticsDataSource private constructor(assetManager: AssetManager) {
    /**
     * Each table stays null unless the init block loads it, and lookups treat null and empty the
     * same way.
     */
    private var homeTabEvents: HashMap<String, String>? = null
    private var appEvents: HashMap<String, String>? = null
    private var conversionEvents: HashMap<String, String>? = null
    private var navigationEvents: HashMap<String, String>? = null
    /**
     * The Bundle in each Pair is the one updateEventBundleWithParams writes into; the String half
     * is returned unchanged.
     */
    private var libraryEvents: HashMap<String, Pair<String, Bundle>>? = null
    private var inkdocEvents: HashMap<String, Pair<String, Bundle>>? = null
    private var chapterEvents: HashMap<String, Pair<String, Bundle>>? = null
    private var teamCoursesEvents: HashMap<String, Pair<String, Bundle>>? = null
    private var stepDetailsEvents: HashMap<String, Pair<String, Bundle>>? = null
    private var courseDetailsEvents: HashMap<String, Pair<String, Bundle>>? = null

    private var assignCourseEvents: HashMap<String, Pair<String, Bundle>>? = null
    private var myCoursesEvents: HashMap<String, Pair<String, Bundle>>? = null
    private var trainerSignOffEvents: HashMap<String, Pair<String, Bundle>>? = null
    private var traineeDetailsEvents: HashMap<String, Pair<String, Bundle>>? = null
    private var noticesEvents: HashMap<String, Pair<String, Bundle>>? = null
    private var manageTeamsEvents: HashMap<String, Pair<String, Bundle>>? = null
    private var askDalnotixEvents: HashMap<String, Pair<String, Bundle>>? = null

    //Geofence Events
    private var geofenceEvents: HashMap<String, Pair<String, Bundle>>? = null

    init {
        // If either check fails no file is read, so every later lookup returns null for the life
        // of this instance.
        if (FeatureFlags.isSupported() && DalnotixApplication.isAnalyticsEnabled()) {
            // Each table gets its own AnalyticsUtils call; paths are relative to the app's assets.
            appEvents =
                AnalyticsUtils().getAnalyticsKeysForEventPackage(
                    assetManager,
                    "Analytics/AppEvents.json"
                )
            libraryEvents =
                AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(
                    assetManager,
                    "Analytics/LibraryEvents.json"
                )
            conversionEvents =
                AnalyticsUtils().getAnalyticsKeysForEventPackage(
                    assetManager,
                    "Analytics/ConversionEvents.json"
                )
            navigationEvents =
                AnalyticsUtils().getAnalyticsKeysForEventPackage(
                    assetManager,
                    "Analytics/NavigationEvents.json"
                )
            chapterEvents =
                AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(
                    assetManager,
                    "Analytics/ChapterEvents.json"
                )
            inkdocEvents =
                AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(
                    assetManager,
                    "Analytics/InkdocEvents.json"
                )
            teamCoursesEvents =
                AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(
                    assetManager,
                    "Analytics/TeamCoursesEvents.json"
                )
            stepDetailsEvents =
                AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(
                    assetManager,
                    "Analytics/StepDetailsEvents.json"
                )
            courseDetailsEvents =
                AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(
                    assetManager,
                    "Analytics/CourseDetailsEvents.json"
                )
            assignCourseEvents =
                AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(
                    assetManager,
                    "Analytics/AssignCourseEvents.json"
                )
            myCoursesEvents =
                AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(
                    assetManager,
                    "Analytics/MyCoursesEvents.json"
                )
            trainerSignOffEvents =
                AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(
                    assetManager,
                    "Analytics/TrainerSignoffEvents.json"
                )
            traineeDetailsEvents =
                AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(
                    assetManager,
                    "Analytics/TraineeDetailsEvents.json"
                )
            noticesEvents =
                AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(
                    assetManager,
                    "Analytics/NoticesEvents.json"
                )
            // Home tab events use the plain String loader, like app, conversion and navigation
            // events.
            homeTabEvents =
                AnalyticsUtils().getAnalyticsKeysForEventPackage(
                    assetManager,
                    "Analytics/HomeTabEvents.json"
                )
            manageTeamsEvents =
                AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(
                    assetManager,
                    "Analytics/ManageTeamsEvents.json"
                )
            askDalnotixEvents =
                AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(
                    assetManager,
                    "Analytics/AskDalnotix.json"
                )
            geofenceEvents =
                AnalyticsUtils().getAnalyticsKeysForEventParamsPackage(
                    assetManager,
                    "Analytics/GeofenceEvents.json"
                )
        }
    }

    /**
     * Writes the values into the Bundle stored in the map itself rather than into a copy, so keys
     * from an earlier call stay in it and later calls see them.
     */
    private fun updateEventBundleWithParams(
        eventLookUpKeyMap: HashMap<String, Pair<String, Bundle>>?,
        eventLookupKey: String,
        vararg valueParams: String
    ): Pair<String, Bundle>? {
        var eventBundle: Pair<String, Bundle>? = null
        // A null or empty map, or a missing key, returns null without touching any Bundle.
        if (!eventLookUpKeyMap.isNullOrEmpty() && eventLookUpKeyMap.containsKey(eventLookupKey)) {
            var count: Int
            val length = valueParams.size
            count = 0
            while (count < length) {
                // To maintain the number of the value key in JSON , we have added one to the count.
                val valueKeyPrefix = AnalyticsDataSource.VALUE_KEY + (count + 1)
                eventLookUpKeyMap[eventLookupKey]?.second?.putString(valueKeyPrefix, valueParams.get(count))
                count++
            }
            // The returned Pair is the same instance held in the map, so a caller that changes its
            // Bundle changes the stored one.
            eventBundle = eventLookUpKeyMap[eventLookupKey]
        }
        return eventBundle
    }

    /**
     * Handles only the four String-valued tables; any other event type falls to the else branch
     * and returns null.
     */
    fun getFirebaseAnalyticsEvent(
        eventType: EventTypes,
        lookupKey: String
    ): String? {
        var event: String? = null
        when (eventType) {
            // The !! is needed because Kotlin cannot smart-cast a mutable property after the null
            // check.
            EventTypes.APP_EVENT -> if (!appEvents.isNullOrEmpty() && appEvents!!.containsKey(lookupKey)) {
                event = appEvents!![lookupKey]
            }

            EventTypes.CONVERSION_EVENT -> if (!conversionEvents.isNullOrEmpty() && conversionEvents!!.containsKey(lookupKey)) {
                event = conversionEvents!![lookupKey]
            }

            EventTypes.NAVIGATION_EVENT -> if (!navigationEvents.isNullOrEmpty() && navigationEvents!!.containsKey(lookupKey)) {
                event = navigationEvents!![lookupKey]
            }

            EventTypes.HOME_TAB_EVENT -> if (!homeTabEvents.isNullOrEmpty() && homeTabEvents!!.containsKey(lookupKey)) {
                event = homeTabEvents!![lookupKey]
            }

            else -> {}
        }
        return event
    }

    /**
     * Covers the fourteen Pair-valued tables; a String-valued type reaches the else branch and
     * returns null.
     */
    fun getFirebaseAnalyticsEventWithParams(
        eventType: EventTypes,
        lookupKey: String,
        vararg valueParams: String
    ): Pair<String, Bundle>? {

        var eventBundle: Pair<String, Bundle>? = null
        when (eventType) {
            // Each branch passes its own table, so sending a key to the wrong event type returns
            // null.
            EventTypes.GEOFENCE_EVENTS -> eventBundle =
                updateEventBundleWithParams(geofenceEvents, lookupKey, *valueParams)

            EventTypes.INKDOC_EVENT -> eventBundle =
                updateEventBundleWithParams(inkdocEvents, lookupKey, *valueParams)

            EventTypes.LIBRARY_EVENT -> eventBundle =
                updateEventBundleWithParams(libraryEvents, lookupKey, *valueParams)

            EventTypes.TEAM_COURSES_EVENT -> eventBundle =
                updateEventBundleWithParams(teamCoursesEvents, lookupKey, *valueParams)

            EventTypes.CHAPTER_EVENT -> eventBundle =
                updateEventBundleWithParams(chapterEvents, lookupKey, *valueParams)

            EventTypes.COURSE_DETAILS_EVENTS -> eventBundle =
                updateEventBundleWithParams(courseDetailsEvents, lookupKey, *valueParams)

            EventTypes.MY_COURSES_EVENTS -> eventBundle =
                updateEventBundleWithParams(myCoursesEvents, lookupKey, *valueParams)

            EventTypes.NOTICES_EVENTS -> eventBundle =
                updateEventBundleWithParams(noticesEvents, lookupKey, *valueParams)

            EventTypes.STEP_DETAILS_EVENT -> eventBundle =
                updateEventBundleWithParams(stepDetailsEvents, lookupKey, *valueParams)

            EventTypes.ASSIGN_COURSE_EVENT -> eventBundle =
                updateEventBundleWithParams(assignCourseEvents, lookupKey, *valueParams)

            EventTypes.TRAINER_SIGN_OFF_EVENT -> eventBundle =
                updateEventBundleWithParams(trainerSignOffEvents, lookupKey, *valueParams)

            EventTypes.TRAINEE_DETAILS_EVENTS -> eventBundle =
                updateEventBundleWithParams(traineeDetailsEvents, lookupKey, *valueParams)

            EventTypes.MANAGE_TEAMS_EVENTS -> eventBundle =
                updateEventBundleWithParams(manageTeamsEvents, lookupKey, *valueParams)

            EventTypes.ASK_DALNOTIX_EVENTS -> eventBundle =
                updateEventBundleWithParams(askDalnotixEvents, lookupKey, *valueParams)

            else -> eventBundle = null
        }
        return eventBundle
    }

    companion object {
        /**
         * Prefix for the numbered keys, giving "value1", "value2" and so on.
         */
        private const val VALUE_KEY = "value"
        /**
         * Holds the shared instance between calls to getInstance.
         */
        protected var INSTANCE: AnalyticsDataSource? = null

        @Synchronized
        fun getInstance(assets: AssetManager): AnalyticsDataSource {
            // The assets argument is used only on the first call; later calls return the cached
            // instance, without rechecking the flags.
            if (INSTANCE == null) INSTANCE =
                AnalyticsDataSource(assets)
            return INSTANCE as AnalyticsDataSource
        }

        /**
         * The next getInstance reads every file again and rechecks the flags, while existing
         * references keep the old instance.
         */
        fun destroyAnalyticsDataSouce() {
            INSTANCE = null
        }
    }
}
