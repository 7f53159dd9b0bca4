/*
 * Kotlin builder functions for Epoxy controllers. Each one creates a fresh generated model of one
 * view type, runs the caller's lambda with that model as receiver, then adds it to the controller.
 * This lets a controller's model-building code declare rows in block style, for example
 * emptyCoursesList { id("empty") }, instead of constructing and adding models by hand.
 */
package com.dalnotix.android.axis.learning.ui

import com.airbnb.epoxy.EpoxyController

fun EpoxyController.activeTeamCourseView(modelInitializer: ActiveTeamCourseViewModel_.() -> Unit) {
    // The lambda runs inside apply before add, so properties such as the id are already set when
    // the controller receives the model.
    add(ActiveTeamCourseViewModel_().apply {
        modelInitializer()
    })
}

fun EpoxyController.completedTeamCourseView(modelInitializer: CompletedTeamCourseViewModel_.() -> Unit) {
    add(CompletedTeamCourseViewModel_().apply {
        modelInitializer()
    })
}

fun EpoxyController.teamSelectorView(modelInitializer: TeamSelectorViewModel_.() -> Unit) {
    add(TeamSelectorViewModel_().apply {
        modelInitializer()
    })
}

fun EpoxyController.switchTeamHeaderView(modelInitializer: SwitchTeamHeaderViewModel_.() -> Unit) {
    add(SwitchTeamHeaderViewModel_().apply {
        modelInitializer()
    })
}

fun EpoxyController.switchTeamView(modelInitializer: SwitchTeamViewModel_.() -> Unit) {
    add(SwitchTeamViewModel_().apply {
        modelInitializer()
    })
}

fun EpoxyController.assignAssigneesEditView(modelInitializer: AssignAssigneesEditViewModel_.() -> Unit) {
    add(AssignAssigneesEditViewModel_().apply {
        modelInitializer()
    })
}

fun EpoxyController.assignAssigneesView(modelInitializer: AssignAssigneesViewModel_.() -> Unit) {
    add(AssignAssigneesViewModel_().apply {
        modelInitializer()
    })
}

fun EpoxyController.assignCourseView(modelInitializer: AssignCourseViewModel_.() -> Unit) {
    add(AssignCourseViewModel_().apply {
        modelInitializer()
    })
}

fun EpoxyController.assignCourseEditView(modelInitializer: AssignCourseEditViewModel_.() -> Unit) {
    add(AssignCourseEditViewModel_().apply {
        modelInitializer()
    })
}

fun EpoxyController.teamMemberView(modelInitializer: TeamMemberViewModel_.() -> Unit) {
    add(TeamMemberViewModel_().apply {
        modelInitializer()
    })
}

fun EpoxyController.teamMemberHeaderView(modelInitializer: TeamMemberHeaderViewModel_.() -> Unit) {
    add(TeamMemberHeaderViewModel_().apply {
        modelInitializer()
    })
}

fun EpoxyController.roleHeaderWithCountView(modelInitializer: RoleHeaderWithCountViewModel_.() -> Unit) {
    add(RoleHeaderWithCountViewModel_().apply {
        modelInitializer()
    })
}

fun EpoxyController.teamMemberEditView(modelInitializer: TeamMemberEditViewModel_.() -> Unit) {
    add(TeamMemberEditViewModel_().apply {
        modelInitializer()
    })
}

/**
 * Follows the same pattern as the other builders; the completed courses controller adds the error
 * and empty-list models directly rather than through these helpers.
 */
fun EpoxyController.apiErrorMessage(modelInitializer: ApiErrorMessageModel_.() -> Unit) {
    add(ApiErrorMessageModel_().apply {
        modelInitializer()
    })
}

fun EpoxyController.emptyCoursesList(modelInitializer: EmptyCoursesListModel_.() -> Unit) {
    add(EmptyCoursesListModel_().apply {
        modelInitializer()
    })
}
