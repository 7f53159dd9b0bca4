/*
 * Builds a checkable list of assignee rows, either team members or plain users, and sends each tap
 * to the listener, which holds the checked, marked and highlighted state. Callers pass data
 * through setData, which first hands a non-empty team list to the listener and then triggers
 * buildModels. The team branch is used whenever the team list has entries. Otherwise users are
 * shown, and the supervisor flag picks which of the listener's lists is read and changed. Tapping
 * a team row calls setData again, so every row redraws from the listener's updated state.
 */
package com.dalnotix.android.axis.learning

import com.airbnb.epoxy.Typed3EpoxyController
import com.dalnotix.android.axis.learning.ui.AssignAssigneesViewModel_
import com.dalnotix.android.axis.learning.viewmodel.AssigneesHelperToCheckListListener
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

class AssignAssigneesController (
        private val listener: AssigneesHelperToCheckListListener
): Typed3EpoxyController<List<TeamMember>, List<User>, Boolean>() {

    override fun buildModels(teamList: List<TeamMember>?, userList: List<User>?, isSupervisor: Boolean?) {

        if(!teamList.isNullOrEmpty()) {
            teamList.forEach { model ->
                AssignAssigneesViewModel_().id(model.teamMembershipId).name("${model.firstName} ${model.lastName}").email(model.username).role(model.role)
                        .initials("${model.firstName!![0]}${model.lastName[0]}")
                        .avatarColor(model.teamMembershipId).highlighted(listener.isDoubleSelected(model))
                        .checkedState(listener.searchAssigneesChecked(model))
                        .onChangeListener { button, isChecked ->
                            if (button.isPressed) {
                                // Only reached while the button is pressed, so the checked state
                                // being set during binding does not add or remove members.
                                if (isChecked) {
                                    listener.addToCheckList(model)
                                }
                                else {
                                    listener.removeFromCheckedList(model)
                                }
                                // Rebuilds with the same team list and an empty user list, so the
                                // team branch runs again and every row's highlighted and checked
                                // flags refresh; setData also calls checkAllTeamMembersFirstTime
                                // again before the rebuild.
                                setData(teamList, emptyList(), isSupervisor)
                            }
                        }.addTo(this)
            }
        }
        else {
            // Reached when teamList is null or empty, so userList, and isSupervisor for the
            // checked state, must be non-null here or the !! throws.
            userList!!.forEach { user ->
                AssignAssigneesViewModel_().id(user.userId).name("${user.firstName} ${user.lastName}").email(user.username).role("")
                        .initials("${user.firstName!![0]}${user.lastName!![0]}")
                        .avatarColor(user.userId)
                        .checkedState(if(isSupervisor!!) listener.searchCheckUserSupervisor(user) else listener.searchCheckUser(user))
                        .onChangeListener { button, isChecked ->
                            if (button.isPressed) {
                                // Supervisor mode updates the supervisor mark list and assignee
                                // mode the assignee list; see updateMarkList.
                                updateMarkList(isChecked, isSupervisor, user)
                            }
                        }.addTo(this)
            }
        }
    }

    override fun setData(teamList: List<TeamMember>?, userList: List<User>?, isSupervisor: Boolean?) {
        if(!teamList.isNullOrEmpty()) {
            listener.checkAllTeamMembersFirstTime(teamList.toMutableList())
        }
        super.setData(teamList, userList, isSupervisor)
    }

    /**
     * Rethrowing makes problems Epoxy would otherwise only report, such as two rows sharing a
     * teamMembershipId or userId, crash instead.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }

    /**
     * Maps the pair (checked, supervisor) to one of four listener calls; for example, unchecking
     * in supervisor mode removes the user from the supervisor mark list.
     */
    private fun updateMarkList(isChecked: Boolean, isSupervisor: Boolean, item: User) {

        if (isChecked) {
            if(isSupervisor) {
                listener.addSupervisorToMarkList(item)
            } else {
                listener.addAssigneeUserToMarkList(item)
            }
        } else {
            if(isSupervisor) {
                listener.removeSupervisorFromMarkList(item)
            } else {
                listener.removeAssigneeUserFromMarkList(item)
            }
        }
    }
}
