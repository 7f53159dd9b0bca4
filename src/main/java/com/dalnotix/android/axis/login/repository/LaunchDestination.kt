/*
 * Four screens the launcher can send a starting user to.
 */
package com.dalnotix.android.axis.login.repository

enum class LaunchDestination {
    WELCOME,
    LOGIN,
    ORGANIZATION,
    MAIN_ACTIVITY
}
