/*
 * Lists the bottom navigation tabs, each mapped to a lookup key string.
 */
package com.dalnotix.android.axis.analytics

enum class NavigationEvents(override val lookupKey: String) : LookUpKeyInterface {

    LIBRARY_TAB("LibraryTab"),
    TRAINING_TAB("TrainingTab"),
    PROFILE_TAB("ProfileTab"),
    HOME_TAB("HomeTab"),
    UPDATES_TAB("UpdatesTab");
}
