/*
 * Choice between handling a deletion event with or without an alert.
 */
package com.dalnotix.android.axis.learning.utils

enum class DeletionEventHandling {
    WithAlert,
    WithoutAlert,
}
