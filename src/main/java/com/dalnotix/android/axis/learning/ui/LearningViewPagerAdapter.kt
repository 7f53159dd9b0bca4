package com.dalnotix.android.axis.learning.ui

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalnotix.android.axis.MyCoursesFragment
import com.dalnotix.android.axis.TeamManagerFragment
import com.dalnotix.android.axis.learning.reporting.ReportingFragment

/**
 * [LearningViewPagerAdapter] controls the number and content of the TabPages
 * within the LearningFragment's ViewPager; it relies on a [LearningTabState]
 * object to ensure proper content.
 */
class LearningViewPagerAdapter(fragment: Fragment, learningTabState: LearningTabState) :
    FragmentStateAdapter(fragment) {
    /**
     * The state is fixed when the adapter is built, so a different tab layout needs a new adapter.
     */
    private var getTabState: LearningTabState = learningTabState

    override fun createFragment(position: Int): Fragment {
        // A local copy lets the `is` checks smart-cast the mutable property.
        val getTabState = this.getTabState
        return if (getTabState is LearningTabState.DisplayTeamsTab) {
            // In two-tab states, position 0 holds the team or reporting page and position 1 holds
            // My Courses.
            if (position == 0) {
                TeamManagerFragment()
            } else {
                MyCoursesFragment()
            }
        } else if (getTabState is LearningTabState.DisplayReportingTab) {
            if (position == 0) {
                ReportingFragment()
            } else {
                MyCoursesFragment()
            }
        } else {
            MyCoursesFragment()
        }
    }

    /**
     * Gets the number of tab pages within the ViewPager.
     */
    override fun getItemCount(): Int {
        val getTabState = this.getTabState
        // The count must match the positions createFragment handles: two for the team and
        // reporting states, one otherwise.
        return (
            if (getTabState is LearningTabState.DisplayTeamsTab ||
                getTabState is LearningTabState.DisplayReportingTab
            ) {
                2
            } else {
                1
            }
            )
    }
}
