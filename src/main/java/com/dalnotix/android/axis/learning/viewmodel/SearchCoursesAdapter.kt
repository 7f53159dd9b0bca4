/*
 * Supplies course search results to a RecyclerView. updateList swaps in a new list and redraws
 * every row, and each row is bound by SearchCoursesViewHolder using the shared model and the
 * teamsOn flag.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.api.PublishedCourse

class SearchCoursesAdapter(
    var modelShared: SharedSearchCoursesViewModel, val teamsOn: Boolean
) : RecyclerView.Adapter<SearchCoursesViewHolder>() {

    /**
     * Must be set through updateList before the RecyclerView calls getItemCount, or reading it
     * throws.
     */
    private lateinit var listCourses: List<PublishedCourse>

    override fun getItemCount(): Int {
        return listCourses.size
    }

    fun updateList(list: List<PublishedCourse>) {
        listCourses = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: SearchCoursesViewHolder, position: Int
    ) {
        holder.bind(listCourses[position], modelShared, teamsOn)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchCoursesViewHolder {
        return SearchCoursesViewHolder.from(parent)
    }

}
