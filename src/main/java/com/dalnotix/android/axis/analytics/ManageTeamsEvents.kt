/*
 * Lists manage teams screen actions, from segment changes and team buttons to sort and filter
 * options at each level of the teams view.
 */
package com.dalnotix.android.axis.analytics

enum class ManageTeamsEvents(override val lookupKey: String) : LookUpKeyInterface {

    SCREEN_NAME("ScreenName"),
    MANAGE_TEAMS_SEGMENT_CHANGED("ManageTeamsSegmentChanged"),
    MANAGE_TEAMS_TEAM_SEGMENT_CHANGED("ManageTeamsTeamSegmentChanged"),
    /**
     * This entry and the next three reuse the exact key strings found in TeamCoursesEvents.
     */
    ASSIGN_COURSE_BUTTON("AssignCourseButton"),
    ASSIGN_COURSE_BUTTON_STATE("AssignCourseButtonState"),
    VIEW_TEAM_BUTTON("ViewTeamButton"),
    MANAGE_TEAM_BUTTON("ManageTeamButton"),

    /**
     * These sort and filter keys chain level names from outer to inner, e.g. Teams, then
     * TeamMembers, then Member for the deepest member list.
     */
    MANAGE_TEAMS_TEAMS_SORT_FILTER_OPTION("ManageTeamsTeamsSortFilterOption"),
    MANAGE_TEAMS_TEAMS_TEAM_MEMBERS_SORT_FILTER_OPTION("ManageTeamsTeamsTeamMembersSortFilterOption"),
    MANAGE_TEAMS_TEAMS_TEAM_COURSES_SORT_FILTER_OPTION("ManageTeamsTeamsTeamCoursesSortFilterOption"),
    MANAGE_TEAMS_TEAMS_TEAM_MEMBERS_MEMBER_SORT_FILTER_OPTION("ManageTeamsTeamsTeamMembersMemberSortFilterOption"),
    MANAGE_TEAMS_TEAMS_TEAM_COURSES_COURSE_SORT_FILTER_OPTION("ManageTeamsTeamsTeamCoursesCourseSortFilterOption");

}
