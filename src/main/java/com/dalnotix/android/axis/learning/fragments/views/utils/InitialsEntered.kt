/*
 * Callback that receives the initials the user entered.
 */
package com.dalnotix.android.axis.learning.fragments.views.utils

interface InitialsEntered {
    fun addedInitials(initials: String)
}
