/*
 * Callback taking a URL fragment string; its invoke body performs no action.
 */
package com.dalnotix.android

internal object ArImageClickHandler : (String) -> Unit {
    override fun invoke(pathSegment: String) {
    }
}
