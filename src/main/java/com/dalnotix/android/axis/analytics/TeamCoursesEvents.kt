/*
 * Lists team courses screen actions; SCREEN_NAME and SELECT_COURSE share their key strings with
 * constants in other categories, so only the enum class separates them.
 */
package com.dalnotix.android.axis.analytics

enum class TeamCoursesEvents(override val lookupKey: String) : LookUpKeyInterface {

    SCREEN_NAME("ScreenName"),
    TEAM_COURSES_SEGMENT_CHANGED("TeamCoursesSegmentChanged"),
    ASSIGN_COURSE_BUTTON("AssignCourseButton"),
    ASSIGN_COURSE_BUTTON_STATE("AssignCourseButtonState"),
    VIEW_TEAM_BUTTON("ViewTeamButton"),
    MANAGE_TEAM_BUTTON("ManageTeamButton"),
    SWITCH_TEAM_BUTTON("SwitchTeamButton"),
    SELECT_COURSE("SelectCourse"),
    CREATE_TEAM_BUTTON("CreateTeamButton");
}
