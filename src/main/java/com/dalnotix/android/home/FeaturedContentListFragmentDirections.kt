/*
 * Builds the navigation action from the featured content list to the featured content screen. It
 * carries FeaturedContentNavData under the key featuredContent, the same key
 * FeaturedContentFragmentArgs reads.
 */
package com.dalnotix.android.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.api.FeaturedContentNavData
import java.io.Serializable

/**
 * The private constructor leaves the companion factory as the only entry point.
 */
class FeaturedContentListFragmentDirections private constructor() {
    companion object {
        fun actionFeaturedContentListFragmentToFeaturedContentFragment(featuredContent: com.dalnotix.api.FeaturedContentNavData): NavDirections =
                ActionFeaturedContentListFragmentToFeaturedContentFragment(featuredContent)
    }

    /**
     * As a data class, equality uses only featuredContent; actionId is the same for every
     * instance.
     */
    private data class ActionFeaturedContentListFragmentToFeaturedContentFragment(
        val featuredContent: com.dalnotix.api.FeaturedContentNavData
    ) : NavDirections {
        override val actionId: Int = R.id.action_featured_content_list_fragment_to_featured_content_fragment

        /**
         * Computed on each access, so every read returns a new Bundle; the type choice and failure
         * match FeaturedContentFragmentArgs.toBundle.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(FeaturedContentNavData::class.java)) {
                    result.putParcelable("featuredContent", this.featuredContent as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(FeaturedContentNavData::class.java)) {
                    result.putSerializable("featuredContent", this.featuredContent as Serializable)
                } else {
                    throw UnsupportedOperationException(FeaturedContentNavData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }
}
