/*
 * Turns a paged list of team courses into Epoxy models for a grid: one optional full-width row
 * above one card per course. Callers pass state through the setters and updateTeam, which only
 * store values and request no rebuild, so that state shows at the next model build. addModels
 * reads the stored state to pick which row, if any, goes first. Tapping a card opens the manager
 * screen for that course and logs an analytics event. Tapping the header passes the current team
 * to the OnManageTeamListener, but only while the selector is enabled.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.app.ActivityCompat
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.paging3.PagedListEpoxyController
import androidx.paging.PagedList
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TeamCoursesEvents
import com.dalnotix.android.home.toColorIntOrDefaultCourseColor
import com.dalnotix.api.Team
import grid.GridSpan

class ActiveTeamCoursesController(
    onManageTeamListener: OnManageTeamListener,
    val context: Context
) : PagedListEpoxyController<TeamCourse>() {
    companion object {
        /**
         * Passed to GridSpan.from so the error, header and empty rows span the grid.
         */
        val SPAN_COUNT_ON_PHONE = 2
    }

    /**
     * This starts as true, so no models at all are added until setLoading(false) is called.
     */
    private var loading = true
    private var currentTeam: Team? = null
    private var count = 0
    private var displayErrorMessage = false
    private var teamSelectorEnabled = false
    private var isDeviceConnected = true
    private var remoteSignOffEnabled = false
    private val manageTeamInterface = onManageTeamListener

    /**
     * Errors that Epoxy would otherwise swallow while building models are rethrown here, so they
     * surface instead of being hidden.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }

    /**
     * A null item is a page that has not loaded yet. It gets a placeholder model whose id is minus
     * its position and whose title reads "loading" with that position. For a loaded course, the
     * member count is passed twice: once to choose the plural form and once as its format
     * argument.
     */
    override fun buildItemModel(currentPosition: Int, item: TeamCourse?): EpoxyModel<*> {
        return item?.let {
            ActiveTeamCourseViewModel_()
                .id("active-team-${item.publishedCourseId}")
                .title(item.assignedAuthoredCourse.title)
                .memberCountQuantityRes(
                    R.plurals.team_course_member_count,
                    memberCount(item.assignees),
                    memberCount(item.assignees)
                )
                .completionText(
                    completedCount(
                        item.courseAssignments,
                        remoteSignOffEnabled = remoteSignOffEnabled
                    )
                )
                .coverColor(item.assignedAuthoredCourse.coverColor.toColorIntOrDefaultCourseColor())
                .listener {
                    // teamId is asserted non-null, so tapping a course without a team id throws
                    // here.
                    val intent = Intent(it.context, ManagerActivity::class.java).apply {
                        putExtra(
                            "TEAM_COURSE_DATA",
                            TeamCourseData(
                                teamId = item.teamId!!,
                                authoredCourseId = item.assignedAuthoredCourse.authoredCourseId,
                                publishedCourseId = item.publishedCourseId,
                                "active",
                                item.assignedAuthoredCourse.title
                            )
                        )
                        // The role is null if updateTeam has not been given a team.
                        putExtra(
                            "TEAM_ROLE", currentTeam?.role
                        )
                    }
                    // it.context is cast to Activity, so the card must sit in a view hosted by an
                    // Activity.
                    ActivityCompat.startActivityForResult(it.context as Activity, intent, ManagerActivity.MANAGER_DETAIL_ACTIVITY_CODE, null)

                    // Track team course analytics
                    var application = context.applicationContext as DalnotixApplication?
                    application?.logAnalyticsEvent(
                        EventTypes.TEAM_COURSES_EVENT,
                        TeamCoursesEvents.SELECT_COURSE.lookupKey,
                        item.assignedAuthoredCourse.title,
                        "Current Courses"
                    )
                }
        } ?: run {
            ActiveTeamCourseViewModel_()
                .id(-currentPosition)
                .title("loading $currentPosition")
        }
    }

    fun setRemoteSignOffEnabled(enabled: Boolean) {
        remoteSignOffEnabled = enabled
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setDeviceConnectivity(deviceConnectionStatus: Boolean) {
        isDeviceConnected = deviceConnectionStatus

    }

    fun setDisplayApiErrorMessage(errorLoadingActiveCourses: Boolean) {
        displayErrorMessage = errorLoadingActiveCourses
    }

    /**
     * This also caches the active member count shown in the header, or 0 when there is no team.
     */
    fun updateTeam(team: Team?) {
        currentTeam = team
        count = team?.activeMembers ?: 0
    }

    fun setTeamSelectorEnabled(enabled: Boolean) {
        teamSelectorEnabled = enabled
    }

    fun setTeamCoursesList(newList: PagedList<TeamCourse>) {
        submitList(newList)
    }

    override fun addModels(models: List<EpoxyModel<*>>) {
        // While loading, even the course cards are skipped, because super.addModels is never
        // reached.
        if (loading) {
            return
        }

        // We can overlay the error message on our team selector view
        if (displayErrorMessage && isDeviceConnected) {
            val errorMessage = ApiErrorMessageModel_()
            errorMessage.id("apiErrorMessage")
            errorMessage.spanSizeOverride(GridSpan.from(context, SPAN_COUNT_ON_PHONE))
            add(errorMessage)

        } else {
            if (currentTeam != null) {
                val headerModel = TeamSelectorViewModel_()
                headerModel.id("teamHeader")
                headerModel.teamTitle(currentTeam?.name ?: "")
                headerModel.teamCountQuantityRes(
                    R.plurals.team_course_member_count,
                    count,
                    count
                )
                // The header is told whether any course cards were built, so it can show its empty
                // state.
                headerModel.maybeDisplayEmptyList(models.isEmpty())
                headerModel.spanSizeOverride(GridSpan.from(context, SPAN_COUNT_ON_PHONE))

                // teamSelectorEnabled is read when the header is tapped, not when the model is
                // built.
                headerModel.listener { view ->
                    if (teamSelectorEnabled) {
                        manageTeamInterface.manageTeam(currentTeam!!)
                    }
                }
                add(headerModel)
            } else if (models.isEmpty()) {
                val empty = EmptyCoursesListModel_()
                empty.id("emptyCourseList")
                empty.emptyMessage(
                    context.resources.getString(R.string.empty_active_team_course_list_message)
                )
                empty.spanSizeOverride(GridSpan.from(context, SPAN_COUNT_ON_PHONE))
                add(empty)
            }
        }
        // Course cards come after whichever row was chosen above.
        super.addModels(models)
    }
    interface OnManageTeamListener {
        fun manageTeam(team: Team)
    }

}
