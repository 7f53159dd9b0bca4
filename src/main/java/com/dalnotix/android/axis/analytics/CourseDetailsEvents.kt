/*
 * Lists course details screen actions, each paired with the lookup key string it reports; the key
 * is the quoted string, not the constant name, so renaming a constant leaves its key unchanged.
 */
package com.dalnotix.android.axis.analytics

enum class CourseDetailsEvents(override val lookupKey: String) : LookUpKeyInterface {

    SCREEN_NAME("ScreenName"),
    COURSE_TITLE("CourseTitle"),
    EXPAND_COURSE_DESCRIPTION("ExpandCourseDescription"),
    COLLAPSE_COURSE_DESCRIPTION("CollapseCourseDescription"),
    EXPAND_STEP_DESCRIPTION("ExpandStepDescription"),
    COLLAPSE_STEP_DESCRIPTION("CollapseStepDescription"),
    SELECT_COURSE_STEP("SelectCourseStep"),
    /**
     * The key spells "Signoff" as one word, and code that matches on keys must use this exact
     * spelling.
     */
    COURSE_SIGN_OFF_BUTTON("CourseSignoffButton"),
    TRAINER_SIGN_OFF_BUTTON("TrainerSignoffButton"),
    EXIT_COURSE_DETAILS("ExitCourseDetails");


}
