/*
 * Finishes the hosting activity, and does nothing when the fragment is detached.
 */
package com.dalnotix.android.axis.learning.fragments

fun CourseDetailFragment.dismissActivity() {
    activity?.finish()
}
