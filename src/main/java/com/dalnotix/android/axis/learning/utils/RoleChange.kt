/*
 * Maps each role key to the string resource of the alert message for a change to that role; MEMBER
 * uses the learner alert.
 */
package com.dalnotix.android.axis.learning.utils

import com.dalnotix.android.axis.R

enum class RoleChange(val role: String, val message: Int) {
    MANAGER("manager", R.string.team_member_role_manager_alert),
    SUPERVISOR("supervisor", R.string.team_member_role_supervisor_alert),
    MEMBER("member", R.string.team_member_role_learner_alert)
}
