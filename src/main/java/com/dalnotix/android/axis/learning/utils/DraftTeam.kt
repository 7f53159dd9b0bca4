/*
 * Parcelable snapshot of a team's id, name, role and active member count, where every field may be
 * null.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DraftTeam(
    val teamId: String?,
    val name: String?,
    val role: String?,
    val activeMembers : Int?,
): Parcelable
