/*
 * Exception whose message names an organization id; onEnabled reports it.
 */
package com.dalnotix.android.widget

class WidgetEnabledException(
    private val organizationId: String,
) : Exception() {

    override val message: String
        get() = "organizationId: $organizationId"
}
