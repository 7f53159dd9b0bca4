/*
 * Binds one row of an assignee search list, either a team member or a plain user, into a shared
 * item layout and sends row taps to SharedAssignAssigneesViewModel. Rows are created through from
 * and then filled by bindMemberTeam or bindMemberName. Both hide the checkbox and tint the
 * initials circle from a hash of the id. Tapping a team member logs the current search query,
 * clears it, hides the keyboard and then reports the selection. Tapping a user only reports the
 * selection, along with the model's adapterTypeRole value.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.AssignAssigneeItemBinding
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User
import kotlin.math.abs

class SearchAssigneesViewHolder private constructor(var binding: AssignAssigneeItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

    // Picks one of four avatar colors from the id's hash
    private fun getAvatarColor(id: String): ColorStateList {
        // abs of hashCode % 4 always lands in 0..3, so the else branch is there only because a
        // when used as an expression needs one. For a hashCode of -6, -6 % 4 is -2 and abs gives
        // 2, which selects the cool green.
        val list: ColorStateList = when ((abs(id.hashCode() % 4))) {
            0 -> {
                ColorStateList.valueOf(
                    ResourcesCompat.getColor(
                        binding.root.resources, R.color.action_800, null))
            }

            1 -> {
                ColorStateList.valueOf(
                    ResourcesCompat.getColor(
                        binding.root.resources, R.color.dalnotix_3_teal, null))
            }

            2 -> {
                ColorStateList.valueOf(ResourcesCompat.getColor(
                    binding.root.resources, R.color.dalnotix_5_cool_green, null))
            }

            3 -> {
                ColorStateList.valueOf(ResourcesCompat.getColor(
                    binding.root.resources, R.color.dalnotix_7_yellow_green, null))
            }

            else -> {
                ColorStateList.valueOf(ResourcesCompat.getColor(
                    binding.root.resources, R.color.dalnotix_7_yellow_green, null))
            }
        }
        return list
    }

    fun bindMemberTeam(
        item: TeamMember, modelShared: SharedAssignAssigneesViewModel
    ) {

        val fullName = item.firstName + " " + item.lastName

        binding.nameItemTitle.text = fullName
        binding.mailItem.text = item.username.toString()

        // Any role other than these three leaves roleItem with whatever text it had from its last
        // bind.
        when (item.role) {
            "member" ->
                binding.roleItem.text = binding.root.context.getText(R.string.member_role)
            "manager" ->
                binding.roleItem.text = binding.root.context.getText(R.string.manager_role)
            "supervisor" ->
                binding.roleItem.text = binding.root.context.getText(R.string.supervisor_role)
            else -> {}
        }

        // Requires a non-null firstName and two non-empty names, or the !! or the [0] index
        // throws. The initials are the first letter of each name.
        binding.initialsName.text = item.firstName!![0].toString() + item.lastName[0].toString()

        binding.colorCircle.backgroundTintList = getAvatarColor(item.teamMembershipId)

        binding.itemCheckbox.visibility = View.GONE

        binding.itemLayout.setOnClickListener {
            val activity = it.context as AssignCourseActivity?
            activity?.logAnalyticsAssignCourseEvents(
                AssignCourseEvents.SEARCH_ASSIGNEE_QUERY.lookupKey,
                modelShared.addAssigneesSearchQuery)
            // The query is cleared only after it has been logged, so the analytics event carries
            // the text the user actually searched for.
            modelShared.addAssigneesSearchQuery = ""
            val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.root.windowToken, 0)
            modelShared.onTeamMemberSearchSelection(item)
        }
    }


    fun bindMemberName(
        item: User, modelShared: SharedAssignAssigneesViewModel
    ) {
        binding.nameItemTitle.text = item.firstName + " " + item.lastName

        binding.mailItem.text = item.username.toString()

        binding.initialsName.text = item.firstName!![0].toString() + item.lastName!![0].toString()

        binding.colorCircle.backgroundTintList = getAvatarColor(item.userId)

        binding.itemCheckbox.visibility = View.GONE

        binding.roleItem.visibility = View.GONE

        binding.itemLayout.setOnClickListener {
            // Unlike the team member path, this tap does not log, does not clear the query and
            // does not hide the keyboard.
            modelShared.onUserSearchSelection(modelShared.adapterTypeRole.value, item)
        }
    }

    companion object {
        fun from(parent: ViewGroup): SearchAssigneesViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because the RecyclerView attaches the row itself.
            val binding = AssignAssigneeItemBinding.inflate(layoutInflater, parent, false)
            return SearchAssigneesViewHolder(binding)
        }
    }
}
