package com.dalnotix.android.axis.learning.fragments

import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.s9object.User

/**
 * Arguments follow the DraftTeamMember constructor order: id, username, first name, last name.
 */
fun User.toDraftTeamMember() = DraftTeamMember(userId, username, firstName, lastName)
