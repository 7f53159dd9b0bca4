/*
 * Lists trainee details actions: the screen, choosing a trainee, and deleting an assignment.
 */
package com.dalnotix.android.axis.analytics

enum class TraineeDetailsEvents(override val lookupKey: String) :LookUpKeyInterface {

    SCREEN_NAME("ScreenName"),
    SELECT_TRAINEE("SelectTrainee"),
    DELETE_ASSIGNMENT("DeleteAssignment");
}
