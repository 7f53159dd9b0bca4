/*
 * Exception carrying an organization id as its whole message text.
 */
package com.dalnotix.android.widget

class LaunchedFromWidgetException(
    private val organizationId: String,
) : Exception() {

    override val message: String
        get() = "organizationId: $organizationId"
}
