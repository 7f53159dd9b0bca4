/*
 * Renders team members grouped by role as an Epoxy list: each role gets a header with its member
 * count, followed by one row per member. The host listener supplies each row's highlight state and
 * receives taps. A manager who is alone in a group is shown locked and gets no tap handler.
 */
package com.dalnotix.android.axis.learning

import android.view.View
import com.airbnb.epoxy.Typed2EpoxyController
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ui.RoleHeaderWithCountViewModel_
import com.dalnotix.android.axis.learning.ui.TeamMemberEditView
import com.dalnotix.android.axis.learning.ui.TeamMemberEditViewModel_
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.Role
import java.util.Locale

class ManageTeamController(
  private val selectTeamMemberInterface: OnTeamMemberSelectedListener
) : Typed2EpoxyController<String, Map<Role, List<DraftTeamMember>>>() {
  interface OnTeamMemberSelectedListener {
    fun isTeamMemberDoubleSelected(userId: String, position: Int): Boolean
    fun teamMemberSelected(teamMemberSelected: DraftTeamMember, clickedView: View)
  }

  private fun getFullName(member: DraftTeamMember): String {
    return "${member.firstName} ${member.lastName}".trim()
  }

  override fun buildModels(
    userId: String,
    teamMembers: Map<Role, List<DraftTeamMember>>?
  ) {
    // A null map builds nothing. Groups appear in the map's iteration order. The ids group-<role>
    // and member-<userId> must stay unique, so each user should sit in only one group.
    teamMembers?.forEach { group ->
      add(
        RoleHeaderWithCountViewModel_()
          .id("group-${group.key.role}")
          .roleText(group.key.role)
          .roleCount(String.format(Locale.getDefault(), "%d", group.value.size))
      )

      group.value.forEachIndexed { i, member ->
        if (member.role == Role.MANAGER.role && group.value.size == 1) {
          // The locked row uses a lock icon, a muted tint and no listener. The index passed for
          // highlighting is the member's position within its group, and the divider is hidden
          // under each group's last row.
          add(
            TeamMemberEditViewModel_()
              .id("member-${member.userId}")
              .teamMemberName(getFullName(member))
              .userName(member.username)
              .icon(R.drawable.icon_lock)
              .highlighted(
                selectTeamMemberInterface
                  .isTeamMemberDoubleSelected(member.userId, i)
              )
              .tint(R.color.neutral_400)
              .hideDividerLine(group.value.size - 1 == i)
          )
        } else {
          add(
            TeamMemberEditViewModel_()
              .id("member-${member.userId}")
              .teamMemberName(getFullName(member))
              .userName(member.username)
              .icon(R.drawable.icon_ellipses)
              .highlighted(
                selectTeamMemberInterface
                  .isTeamMemberDoubleSelected(member.userId, i)
              )
              .tint(R.color.storm_grey)
              .listener { _: TeamMemberEditViewModel_, _: TeamMemberEditView, clickedView: View?, _: Int ->
                selectTeamMemberInterface
                  .teamMemberSelected(member, clickedView!!)
              }
              .hideDividerLine(group.value.size - 1 == i)
          )
        }
      }
    }
  }
}
