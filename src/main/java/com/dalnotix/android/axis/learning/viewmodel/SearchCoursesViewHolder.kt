/*
 * Binds one course search result row, showing its title, formatted version and a cover-color
 * square, and turns a tap into a course selection on SharedSearchCoursesViewModel. On tap it logs
 * the search query only when teamsOn is true, then clears the query, hides the keyboard and
 * finally calls onCourseSelected.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.AssignCourseItemSearchBinding
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.api.PublishedCourse

class SearchCoursesViewHolder private constructor(var binding: AssignCourseItemSearchBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(
        item: PublishedCourse,
        modelShared: SharedSearchCoursesViewModel,
        teamsOn: Boolean
    ) {
        binding.courseTitle.text = item.title
        // course_version is a format string resource that receives item.version as its argument.
        binding.courseVersion.text =
            binding.root.context.resources.getString(R.string.course_version, item.version)


        // coverColor must be a string that Color.parseColor accepts, such as #RRGGBB, or binding
        // this row throws.
        binding.courseColorSquare.backgroundTintList = ColorStateList.valueOf(Color.parseColor(item.coverColor))

        binding.courseCheckbox.visibility = View.GONE

        binding.contentLayout.setOnClickListener {
            // Analytics for the search query are sent only when teamsOn is true.
            if (teamsOn) {
                val activity = it.context as AssignCourseActivity?
                activity?.logAnalyticsAssignCourseEvents(
                    AssignCourseEvents.SEARCH_COURSE_QUERY.lookupKey,
                    modelShared.addCourseSearchQuery)
            }
            // The query is cleared after logging so that the logged value is the one the user
            // typed.
            modelShared.addCourseSearchQuery = ""
            val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.root.windowToken, 0)
            modelShared.onCourseSelected(item)
        }
    }

    companion object {
        fun from(parent: ViewGroup): SearchCoursesViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = AssignCourseItemSearchBinding.inflate(layoutInflater, parent, false)
            return SearchCoursesViewHolder(binding)
        }
    }

}
