/*
 * Describes one team entry with all values as strings; only teamId, read from team_id, may be
 * null.
 */
package com.dalnotix.android.forms.api

import com.google.gson.annotations.SerializedName

data class TeamContent(
  val id: String,
  @SerializedName("team_id") val teamId: String?,
  val title: String,
  val status: String,
  val new: String,
  val count: String,
  val type: String
)
