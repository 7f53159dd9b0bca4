/*
 * Three filter states, each tagged with a fixed type string.
 */
package com.dalnotix.android.axis.learning

sealed class ManageTeamsFilterState(val type: String) {
  class Courses : ManageTeamsFilterState("courses")

  class Teams : ManageTeamsFilterState("teams")

  class Approvals : ManageTeamsFilterState("approvals")
}
