/*
 * Names the events of the course assignment flow; each exposes its lookupKey through
 * LookUpKeyInterface. The entries follow the flow's screens in order: choosing a course, adding
 * assignees, reviewing, then editing courses and assignees, and finally exiting the flow.
 */
package com.dalnotix.android.axis.analytics

enum class AssignCourseEvents(override val lookupKey : String) : LookUpKeyInterface {

    /**
     * Each screen group starts with a ScreenName entry and is followed by its scroll, search and
     * continue actions.
     */
    ADD_COURSE_SCREEN_NAME("AddCourseScreenName"),
    SCROLL_COURSES_LIST("ScrollCoursesList"),
    SEARCH_BAR_ADD_COURSE_TAPPED("SearchBarAddCourseTapped"),
    SEARCH_COURSE_QUERY("SearchCourseQuery"),
    SCROLL_COURSE_SEARCH_RESULT_LIST("ScrollCourseSearchResultList"),
    CONTINUE_BUTTON_ADD_COURSE("ContinueButtonAddCourse"),
    ADD_ASSIGNEES_SCREEN_NAME("AddAssigneesScreenName"),
    SELECT_DESELECT_BUTTON("SelectDeselectButton"),
    SCROLL_ASSIGNEE_LIST("ScrollAssigneeList"),
    SEARCH_BAR_ADD_ASSIGNEES_TAPPED("SearchBarAddAssigneesTapped"),
    SEARCH_ASSIGNEE_QUERY("SearchAssigneeQuery"),
    SCROLL_ASSIGNEE_SEARCH_RESULT_LIST("ScrollAssigneeSearchResultList"),
    CONTINUE_BUTTON_ADD_ASSIGNEES("ContinueButtonAddAssignees"),
    REVIEW_ASSIGN_SCREEN_NAME("ReviewAssignScreenName"),
    EDIT_COURSE("EditCourse"),
    EDIT_ASSIGNEE("EditAssignee"),
    ASSIGN_COURSE_BUTTON("AssignCourseButton"),
    /**
     * The edit groups pair add and delete entries with cancel and save buttons, one group for
     * courses and one for assignees.
     */
    EDIT_COURSE_SCREEN_NAME("EditCourseScreenName"),
    ADD_COURSE("AddCourse"),
    DELETE_COURSE("DeleteCourse"),
    CANCEL_EDIT_COURSE_BUTTON("CancelEditCourseButton"),
    SAVE_EDIT_COURSE_BUTTON("SaveEditCourseButton"),
    EDIT_ASSIGNEE_SCREEN_NAME("EditAssigneeScreenName"),
    ADD_ASSIGNEE("AddAssignee"),
    DELETE_ASSIGNEE("DeleteAssignee"),
    CANCEL_EDIT_ASSIGNEE_BUTTON("CancelEditAssigneeButton"),
    SAVE_EDIT_ASSIGNEE_BUTTON("SaveEditAssigneeButton"),
    EXIT_ASSIGN_COURSE_FLOW("ExitAssignCourseFlow")
}
