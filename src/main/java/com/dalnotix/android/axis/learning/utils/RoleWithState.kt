/*
 * Pairs a Role with the selected role name and flags whether their role strings match.
 */
package com.dalnotix.android.axis.learning.utils

data class RoleWithState(
    val role: Role, val selectedRole: String
) {
    val isSelected: Boolean = this.role.role == selectedRole
}
