package com.dalnotix.android.axis.learning.reporting

/**
 * Handles navigation to the team tab search fragment.
 *
 * @param fragment TeamDetailsFragment to access navigation method.
 */
internal class SearchClickNavigation(
    private val fragment: TeamDetailsFragment
) : () -> Unit {
    /**
     * This only forwards the click. The fragment decides where to navigate.
     */
    override fun invoke() {
        fragment.navigateToTeamTabSearchFragment()
    }
}
