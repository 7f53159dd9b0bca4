/*
 * Read-only variant of the assignee list that shows team members, or users when no team members
 * are given, with highlighting from the listener but no checked state or tap handling. As in the
 * checkable controller, setData hands a non-empty team list to the listener before the rebuild, so
 * the listener's state is set before highlighted is read.
 */
package com.dalnotix.android.axis.learning

import com.airbnb.epoxy.Typed2EpoxyController
import com.dalnotix.android.axis.learning.ui.AssignAssigneesEditViewModel_
import com.dalnotix.android.axis.learning.viewmodel.AssigneesHelperToCheckListListener
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

class AssignAssigneesEditController (
        private val listener: AssigneesHelperToCheckListListener
): Typed2EpoxyController<List<TeamMember>, List<User>>() {

    override fun buildModels(teamList: List<TeamMember>?, userList: List<User>?) {

        if(!teamList.isNullOrEmpty()) {
            teamList.forEach { model ->
                AssignAssigneesEditViewModel_().id(model.teamMembershipId).name("${model.firstName} ${model.lastName}").email(model.username).role(model.role)
                        .initials("${model.firstName!![0]}${model.lastName[0]}")
                        .avatarColor(model.teamMembershipId).highlighted(listener.isDoubleSelected(model)).addTo(this)
            }
        }
        else {
            // Only reached when teamList is null or empty, so userList must then be non-null or
            // the !! throws.
            userList!!.forEach { user ->
                AssignAssigneesEditViewModel_().id(user.userId).name("${user.firstName} ${user.lastName}").email(user.username).role("")
                        .initials("${user.firstName!![0]}${user.lastName!![0]}")
                        .avatarColor(user.userId).addTo(this)
            }
        }
    }

    override fun setData(teamList: List<TeamMember>?, userList: List<User>?) {
        if(teamList != null && teamList.isNotEmpty()) {
            listener.checkAllTeamMembersFirstTime(teamList.toMutableList())
        }
        super.setData(teamList, userList)
    }

    /**
     * Rethrows errors Epoxy would otherwise only report, such as duplicate row ids.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }
}
