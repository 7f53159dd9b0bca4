/*
 * Pairs each push notice kind, new or urgent, with a text label.
 */
package com.dalnotix.android.axis.notices

enum class PushNoticeType(val type: String) {
    NEW("New Notice"), URGENT("Urgent Notice")
}
