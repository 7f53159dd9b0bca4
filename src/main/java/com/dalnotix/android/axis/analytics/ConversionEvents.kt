/*
 * Names the conversion events; each exposes its lookupKey through LookUpKeyInterface. The first
 * entries mark completed actions or features that were used.
 */
package com.dalnotix.android.axis.analytics

enum class ConversionEvents(override val lookupKey : String) : LookUpKeyInterface {
    CREATE_TEAM_COMPLETE("CreateTeamComplete"),
    COURSE_ASSIGNMENT_COMPLETE("CourseAssignmentComplete"),
    COURSE_SIGN_OFF_COMPLETE("CourseSignoffComplete"),
    URGENT_NOTICE_READ("UrgentNoticeRead"),
    VOICE_ENABLED_SEARCH("VoiceEnabledSearch"),
    DOCUMENT_CONTENT_FEEDBACK("DocumentContentFeedback"),
    SPECIFIC_CONTENT_FEEDBACK("SpecificContentFeedback"),
    /**
     * The entries from here on all end in StoreRating and differ only by the screen or action
     * named in their prefix.
     */
    EXIT_INKDOC_STORE_RATING("ExitInkdocStoreRating"),
    EXIT_COLLECTION_STORE_RATING("ExitCollectionStoreRating"),
    EXIT_BELL_ICON_STORE_RATING("ExitBellIconStoreRating"),
    ASSIGN_COURSE_STORE_RATING("AssignCourseStoreRating"),
    CREATE_UPDATE_TEAM_STORE_RATING("CreateUpdateTeamStoreRating"),
    TRAINEE_DETAIL_STORE_RATING("TraineeDetailStoreRating"),
    TRAINER_SIGNOFF_STORE_RATING("TrainerSignoffStoreRating"),
    COMPLETE_COURSE_STORE_RATING("CompleteCourseStoreRating"),
    MY_COURSE_COMPLETED_STORE_RATING("MyCourseCompletedTabStoreRating")
}
