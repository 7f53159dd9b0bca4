/*
 * Parcelable enum of two role states: selecting a role or managing one.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
enum class ManageRoleStatus: Parcelable {
    SELECT_ROLE,
    MANAGE_ROLE
}
