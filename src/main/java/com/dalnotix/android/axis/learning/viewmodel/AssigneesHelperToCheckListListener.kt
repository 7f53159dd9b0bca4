/*
 * Declares two groups of host callbacks. One covers team members: query whether one is checked or
 * doubly selected, add or remove one, and check a whole list at first load. The other keeps
 * separate mark lists for assignee users and supervisor users, each with a query and an add/remove
 * pair.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

/** What the assignee and supervisor lists ask of their host about the checked people. */
interface AssigneesHelperToCheckListListener {
  fun isDoubleSelected(teamMember: TeamMember): Boolean
  fun searchAssigneesChecked(teamMember: TeamMember): Boolean
  fun addToCheckList(teamMember: TeamMember)
  fun removeFromCheckedList(teamMember: TeamMember)
  /**
   * Receives a mutable list; what the host does with it is up to the implementer.
   */
  fun checkAllTeamMembersFirstTime(teamList: MutableList<TeamMember>)
  fun searchCheckUser(user: User): Boolean
  fun searchCheckUserSupervisor(supervisorUser: User): Boolean
  fun addAssigneeUserToMarkList(user: User)
  fun removeAssigneeUserFromMarkList(user: User)
  fun addSupervisorToMarkList(user: User)
  fun removeSupervisorFromMarkList(user: User)
}
