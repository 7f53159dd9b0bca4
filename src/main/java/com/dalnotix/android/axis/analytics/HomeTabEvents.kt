/*
 * Lists home tab item taps and "see all" actions; every lookup key keeps the full "HomeTab"
 * prefix, which the constant names shorten to HOME.
 */
package com.dalnotix.android.axis.analytics

enum class HomeTabEvents(override val lookupKey: String) : LookUpKeyInterface {

    HOME_SEARCHBAR("HomeTabSearchBar"),
    HOME_ALERTS_ITEM("HomeTabAlertsItem"),
    HOME_JUMPBACKIN_ITEM("HomeTabJumpBackInItem"),
    HOME_READINGNOW_ITEM("HomeTabReadingNowItem"),
    HOME_ALERTS_SEEALL("HomeTabAlertsSeeAll"),
    HOME_JUMPBACKIN_SEEALL("HomeTabJumpBackInSeeAll"),
    HOME_READINGNOW_SEEALL("HomeTabReadingNowSeeAll")
}
