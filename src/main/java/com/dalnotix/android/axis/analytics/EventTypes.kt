/*
 * Pairs each event category with a version string and the enum class that lists its events, so
 * code can go from a category to its constants through typeClass. Versions are plain strings and
 * repeat across categories; for example, APP_EVENT, NAVIGATION_EVENT, INKDOC_EVENT and
 * GEOFENCE_EVENTS all carry "4.0".
 */
package com.dalnotix.android.axis.analytics

/**
 * version is nullable by type, though every entry here passes a value; typeClass accepts any enum
 * class, not only ones implementing LookUpKeyInterface.
 */
enum class EventTypes(
    val version: String?,
    val typeClass: Class<out Enum<*>>
) {
    APP_EVENT("4.0", AppEvents::class.java),
    CONVERSION_EVENT("8.0", ConversionEvents::class.java),
    NAVIGATION_EVENT("4.0", NavigationEvents::class.java),
    LIBRARY_EVENT("3.0", LibraryEvents::class.java),
    TEAM_COURSES_EVENT("3.0", TeamCoursesEvents::class.java),
    CHAPTER_EVENT("3.0", ChapterEvents::class.java),
    INKDOC_EVENT("4.0", InkDocEvents::class.java),
    STEP_DETAILS_EVENT("5.0", StepDetailsEvents::class.java),
    ASSIGN_COURSE_EVENT("3.0", AssignCourseEvents::class.java),
    COURSE_DETAILS_EVENTS("5.0", CourseDetailsEvents::class.java),
    MY_COURSES_EVENTS("3.0", MyCoursesEvents::class.java),
    TRAINEE_DETAILS_EVENTS("3.0", TraineeDetailsEvents::class.java),
    NOTICES_EVENTS("2.0", NoticesEvents::class.java),
    TRAINER_SIGN_OFF_EVENT("1.0", TrainerSignOffEvents::class.java),
    HOME_TAB_EVENT("1.0", HomeTabEvents::class.java),
    MANAGE_TEAMS_EVENTS("2.0", ManageTeamsEvents::class.java),
    ASK_DALNOTIX_EVENTS("3.0", AskDalnotixEvents::class.java),
    GEOFENCE_EVENTS("4.0", GeofenceEvents::class.java);
}
