/*
 * Two subtypes, Disabled and Enabled; being plain classes, instances compare by identity, so check
 * them with is.
 */
package com.dalnotix.android.home

sealed class FeaturedContentState {
    class Disabled : FeaturedContentState()

    class Enabled : FeaturedContentState()
}
