/*
 * Distinguishes whether an added member already existed or is new.
 */
package com.dalnotix.android.axis.learning.utils

enum class AddMemberEventStatus {
    ExistingTeamMember,
    NewTeamMember,
}
