package com.dalnotix.android.axis.notices

/**
 * The possible states the NoticeBadge can take on within the app
 */
enum class NoticeBadgeState {
    /**
     * Declaration order sets the ordinals: unread before read, and urgent before plain in each
     * pair.
     */
    UNREAD_URGENT,
    UNREAD,
    READ_URGENT,
    READ
}
