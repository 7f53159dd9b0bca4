/*
 * Maps each RoleChange constant's role to its message, and a later duplicate role overwrites an
 * earlier one.
 */
package com.dalnotix.android.axis.learning.utils

val RoleLookUpMap = RoleChange.values().associate { it.role to it.message }
