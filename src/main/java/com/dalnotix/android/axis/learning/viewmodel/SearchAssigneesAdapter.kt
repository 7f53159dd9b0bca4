/*
 * Shows search results for choosing assignees in one of two modes, chosen by the shared view
 * model's adapterType. One mode lists users matched by name and the other lists team members. The
 * item count and binding read the mode on each call, so the mode and the matching list must both
 * be set before the RecyclerView asks for items.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

class SearchAssigneesAdapter(var modelShared: SharedAssignAssigneesViewModel) : RecyclerView.Adapter<SearchAssigneesViewHolder>(){

    /**
     * lateinit: in team mode, counting or binding before updateListMembersTeam throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listMembers: List<TeamMember>
    lateinit var listMembersName: ArrayList<User>

    companion object {
        val SEARCH_MEMBER_BY_NAME = "SEARCH_MEMBER_BY_NAME"
        val SEARCH_MEMBER_TEAM =  "SEARCH_MEMBER_TEAM"
        val MEMBER_ROLE = "MEMBER_ROLE"
        val SUPERVISOR_ROLE = "SUPERVISOR_ROLE"
    }

    /**
     * The isInitialized check lets this run before any name list was given. The old size is
     * captured before clearing so the removed range is reported correctly.
     */
    fun clearListMembersName() {
        if (this::listMembersName.isInitialized) {
            val size = this.listMembersName.size
            this.listMembersName.clear()
            notifyItemRangeRemoved(0, size)
        }
    }

    override fun getItemCount(): Int {
        // Any other value, including null, shows zero items.
        return when (modelShared.adapterType.value) {
            SEARCH_MEMBER_BY_NAME -> listMembersName.size
            SEARCH_MEMBER_TEAM -> listMembers.size
            else -> 0
        }
    }

    fun updateListMembersName(list: List<User>) {
        // The cast requires the caller to pass an ArrayList. Because the list is kept rather than
        // copied, clearListMembersName empties the caller's list as well.
        listMembersName = list as ArrayList<User>
        notifyDataSetChanged()
    }

    fun updateListMembersTeam(list: List<TeamMember>) {
        listMembers = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SearchAssigneesViewHolder, position: Int) {
        return when (modelShared.adapterType.value) {
            SEARCH_MEMBER_BY_NAME -> {
                val item = listMembersName[position]
                holder.bindMemberName(item, modelShared)
            }
            SEARCH_MEMBER_TEAM -> {
                val item = listMembers[position]
                holder.bindMemberTeam(item, modelShared)
            }
            else -> {}
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchAssigneesViewHolder {
        return SearchAssigneesViewHolder.from(parent)
    }

}
