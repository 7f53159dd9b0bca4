/*
 * Room entity for one stored form of a user within a team. An id left at 0 is generated on insert,
 * and savedTime defaults to getCurrentDateForWorkFlow(), evaluated when the object is built.
 */
package com.dalnotix.android.forms.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalnotix.android.forms.api.FormType
import com.dalnotix.android.forms.utils.getCurrentDateForWorkFlow

@Entity
data class UserForm(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: String,
    val formId: String,
    val formTitle: String,
    val savedTime: String = getCurrentDateForWorkFlow(),
    val submissionId: String? = null,
    val formDetails: String,
    val formType: FormType,
    val calculations: String,
    val submissionCount: Int = 0,
    val submissionPermission: String? = null,
    val createdAt: String?,
    val teamId: String,
)
