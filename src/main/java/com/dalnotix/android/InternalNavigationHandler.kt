/*
 * Callback for in-app navigation URLs; invoking it with a URL has no effect.
 */
package com.dalnotix.android

internal object InternalNavigationHandler : (String) -> Unit {
    override fun invoke(url: String) {
    }
}
