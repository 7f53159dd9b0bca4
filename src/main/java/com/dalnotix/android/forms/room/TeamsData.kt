/*
 * Room entity for one team, keyed by the id the caller supplies.
 */
package com.dalnotix.android.forms.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class TeamsData(@PrimaryKey(autoGenerate = false) val id: String,
                              val name: String)
