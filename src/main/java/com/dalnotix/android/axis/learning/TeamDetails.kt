package com.dalnotix.android.axis.learning

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * TeamDetails model class for use with Parcelable.
 * Contains the team ID and team name.
 */
@Parcelize
data class TeamDetails(
    val teamId: String,
    val teamName: String
) : Parcelable
