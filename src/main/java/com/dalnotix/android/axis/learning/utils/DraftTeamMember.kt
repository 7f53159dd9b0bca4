/*
 * Parcelable team member record; the role defaults to Role.MEMBER's role and active defaults to
 * true.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DraftTeamMember(
    val userId : String,
    val username : String,
    val firstName: String?,
    val lastName : String?,
    val role : String = Role.MEMBER.role,
    val active: Boolean = true,
) : Parcelable
