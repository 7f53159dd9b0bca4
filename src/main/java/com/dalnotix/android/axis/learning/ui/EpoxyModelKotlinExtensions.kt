/*
 * Gives each generated model class a builder-style entry point. Every function creates a fresh
 * model instance and runs the caller's initializer lambda on it through apply. It then passes the
 * configured model to add on the e0 receiver. The lambda is typed against the model's Builder
 * interface, so only setters that interface exposes can be called inside it. The model is added
 * only after the whole lambda has run. Calling code can therefore list rows declaratively, one
 * call per row, and the order of calls is the order in which models are added.
 */
package com.dalnotix.android.axis.learning.ui

import com.airbnb.epoxy.e0

/**
 * Because apply returns the model itself, any attribute the lambda leaves unset keeps the model's
 * default value when it is added.
 */
fun e0.activeTeamCourseView(modelInitializer: ActiveTeamCourseViewModelBuilder.() -> Unit) {
  add(ActiveTeamCourseViewModel_().apply(modelInitializer))
}

fun e0.apiErrorMessage(modelInitializer: ApiErrorMessageModelBuilder.() -> Unit) {
  add(ApiErrorMessageModel_().apply(modelInitializer))
}

fun e0.assignAssigneesEditView(modelInitializer: AssignAssigneesEditViewModelBuilder.() -> Unit) {
  add(AssignAssigneesEditViewModel_().apply(modelInitializer))
}

fun e0.assignAssigneesView(modelInitializer: AssignAssigneesViewModelBuilder.() -> Unit) {
  add(AssignAssigneesViewModel_().apply(modelInitializer))
}

fun e0.assignCourseEditView(modelInitializer: AssignCourseEditViewModelBuilder.() -> Unit) {
  add(AssignCourseEditViewModel_().apply(modelInitializer))
}

fun e0.assignCourseView(modelInitializer: AssignCourseViewModelBuilder.() -> Unit) {
  add(AssignCourseViewModel_().apply(modelInitializer))
}

fun e0.completedCourseView(modelInitializer: CompletedCourseViewModelBuilder.() -> Unit) {
  add(CompletedCourseViewModel_().apply(modelInitializer))
}

fun e0.completedTeamCourseView(modelInitializer: CompletedTeamCourseViewModelBuilder.() -> Unit) {
  add(CompletedTeamCourseViewModel_().apply(modelInitializer))
}

fun e0.coursesSectionView(modelInitializer: CoursesSectionViewModelBuilder.() -> Unit) {
  add(CoursesSectionViewModel_().apply(modelInitializer))
}

fun e0.emptyCoursesList(modelInitializer: EmptyCoursesListModelBuilder.() -> Unit) {
  add(EmptyCoursesListModel_().apply(modelInitializer))
}

/**
 * The model added here has a lateinit controller that its bind reads, so the lambda is where that
 * controller has to be supplied before the row is bound.
 */
fun e0.inProgressActiveCarousel(modelInitializer: InProgressActiveCarouselModelBuilder.() -> Unit) {
  add(InProgressActiveCarouselModel_().apply(modelInitializer))
}

/**
 * Same pattern for the per-course card, although InProgressActiveCarouselModel's nested controller
 * builds these cards directly with add(InProgressActiveCourseViewModel_()) rather than through
 * this helper.
 */
fun e0.inProgressActiveCourseView(modelInitializer: InProgressActiveCourseViewModelBuilder.() -> Unit) {
  add(InProgressActiveCourseViewModel_().apply(modelInitializer))
}

fun e0.managerDetailView(modelInitializer: ManagerDetailViewModelBuilder.() -> Unit) {
  add(ManagerDetailViewModel_().apply(modelInitializer))
}

fun e0.recentlyCompletedCourses(modelInitializer: RecentlyCompletedCoursesModelBuilder.() -> Unit) {
  add(RecentlyCompletedCoursesModel_().apply(modelInitializer))
}

fun e0.roleHeaderWithCountView(modelInitializer: RoleHeaderWithCountViewModelBuilder.() -> Unit) {
  add(RoleHeaderWithCountViewModel_().apply(modelInitializer))
}

fun e0.switchTeamHeaderView(modelInitializer: SwitchTeamHeaderViewModelBuilder.() -> Unit) {
  add(SwitchTeamHeaderViewModel_().apply(modelInitializer))
}

fun e0.switchTeamView(modelInitializer: SwitchTeamViewModelBuilder.() -> Unit) {
  add(SwitchTeamViewModel_().apply(modelInitializer))
}

fun e0.teamMemberEditView(modelInitializer: TeamMemberEditViewModelBuilder.() -> Unit) {
  add(TeamMemberEditViewModel_().apply(modelInitializer))
}

fun e0.teamMemberHeaderView(modelInitializer: TeamMemberHeaderViewModelBuilder.() -> Unit) {
  add(TeamMemberHeaderViewModel_().apply(modelInitializer))
}

fun e0.teamMemberView(modelInitializer: TeamMemberViewModelBuilder.() -> Unit) {
  add(TeamMemberViewModel_().apply(modelInitializer))
}

fun e0.teamSelectorView(modelInitializer: TeamSelectorViewModelBuilder.() -> Unit) {
  add(TeamSelectorViewModel_().apply(modelInitializer))
}

fun e0.traineeDetailsHeadingView(modelInitializer: TraineeDetailsHeadingViewModelBuilder.() -> Unit) {
  add(TraineeDetailsHeadingViewModel_().apply(modelInitializer))
}

fun e0.unstartedActiveCourseView(modelInitializer: UnstartedActiveCourseViewModelBuilder.() -> Unit) {
  add(UnstartedActiveCourseViewModel_().apply(modelInitializer))
}
