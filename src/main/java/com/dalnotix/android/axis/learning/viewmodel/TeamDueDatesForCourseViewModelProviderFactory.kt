/*
 * Builds DueDatesForTeamCourseViewModel from the team, course, org features and repository objects
 * given at construction, plus the SavedStateHandle that the base factory creates for the owner.
 * Passing an empty Bundle means the handle starts with no default arguments.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.reporting.CourseDetails
import com.dalnotix.android.axis.learning.reporting.DueDatesForTeamCourseViewModel
import com.dalnotix.android.axis.learning.repository.ReportingAssignedCourseRepository

class TeamDueDatesForCourseViewModelProviderFactory(
    owner: SavedStateRegistryOwner,
    private val teamDetails: TeamDetails,
    private val courseDetails: CourseDetails,
    private val orgFeaturesLiveData: OrgFeaturesLiveData,
    private val reportingRepository: ReportingAssignedCourseRepository
) : AbstractSavedStateViewModelFactory(owner, Bundle()) {

    /**
     * key and modelClass are not consulted: every request gets a new
     * DueDatesForTeamCourseViewModel, cast unchecked to T.
     */
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T =
        DueDatesForTeamCourseViewModel(
            reportingRepository,
            teamDetails,
            courseDetails,
            orgFeaturesLiveData,
            handle
        ) as T
}
