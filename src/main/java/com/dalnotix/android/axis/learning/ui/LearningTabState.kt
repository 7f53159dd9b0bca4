package com.dalnotix.android.axis.learning.ui

/**
 * [LearningTabState] represents the differing states and configurations of
 * the TabLayout of the LearningFragment.
 */
sealed class LearningTabState(
    val state: String
) {

    /**
     * A Default State, signifies not having received the necessary information
     * needed to populate the TabLayout.
     */
    class Initial : LearningTabState("initial")

    /**
     * A state representing an error.
     */
    class Error : LearningTabState("error")

    /**
     * A state representing when there are no team courses to view for an
     * Educator.
     */
    class NoTeamsTab : LearningTabState("withoutTeamCourses")

    /**
     * A state representing when an Educator needs to see the
     * ManageTeams Tab.
     */
    class DisplayTeamsTab : LearningTabState("withTeamCourses")

    /**
     * A state representing when an Educator needs to see the Reporting Tab.
     */
    class DisplayReportingTab : LearningTabState("withReporting")
}
