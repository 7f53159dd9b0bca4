package com.dalnotix.android.axis.notifications

/** The kinds of local notification; each has its own notification id and stored count. */
enum class LocalNotificationType {
    SIGN_OFF,
    COURSE_ASSIGNED,
    UGC_SIGN_OFF
}
