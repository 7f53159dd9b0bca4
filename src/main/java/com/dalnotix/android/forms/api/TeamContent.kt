package com.dalnotix.android.forms.api

import zc.c_2

/**
 * Only teamId may be null; new and count are held as strings.
 */
data class TeamContent(
  val id: String,
  @c_2("team_id") val teamId: String?,
  val title: String,
  val status: String,
  val new: String,
  val count: String,
  val type: String
)
