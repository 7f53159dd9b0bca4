/*
 * Carries the single required featuredContent argument and converts it to and from a Bundle or a
 * SavedStateHandle under the key featuredContent. Writes try Parcelable first, then Serializable,
 * and throw UnsupportedOperationException if FeaturedContentNavData is neither. Reads throw
 * IllegalArgumentException when the key is missing or holds null.
 */
package com.dalnotix.android.home

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.api.FeaturedContentNavData
import java.io.Serializable
import kotlin.jvm.JvmStatic

data class FeaturedContentFragmentArgs(
    val featuredContent: com.dalnotix.api.FeaturedContentNavData
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The test is on the declared class, not the runtime object, so every call takes the same
        // branch.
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

    /**
     * Mirrors toBundle, so a handle built here can be read back with fromSavedStateHandle.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(FeaturedContentNavData::class.java)) {
            result.set("featuredContent", this.featuredContent as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(FeaturedContentNavData::class.java)) {
            result.set("featuredContent", this.featuredContent as Serializable)
        } else {
            throw UnsupportedOperationException(FeaturedContentNavData::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FeaturedContentFragmentArgs {
            // Sets the class loader before any read so a Parcelable value can be rebuilt with this
            // app's classes.
            bundle.classLoader = FeaturedContentFragmentArgs::class.java.classLoader
            val __featuredContent : com.dalnotix.api.FeaturedContentNavData?
            if (bundle.containsKey("featuredContent")) {
                // Either interface is accepted on read, since bundle.get returns the stored object
                // whichever way it was written.
                if (Parcelable::class.java.isAssignableFrom(FeaturedContentNavData::class.java) ||
                        Serializable::class.java.isAssignableFrom(FeaturedContentNavData::class.java)) {
                    __featuredContent =
                            bundle.get("featuredContent") as com.dalnotix.api.FeaturedContentNavData?
                } else {
                    throw UnsupportedOperationException(FeaturedContentNavData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A present key holding null is rejected like a missing key, because the property
                // is non-null.
                if (__featuredContent == null) {
                    throw IllegalArgumentException("Argument \"featuredContent\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"featuredContent\" is missing and does not have an android:defaultValue")
            }
            // Reached only with a non-null value, since every other path throws.
            return FeaturedContentFragmentArgs(__featuredContent)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                FeaturedContentFragmentArgs {
            val __featuredContent : com.dalnotix.api.FeaturedContentNavData?
            if (savedStateHandle.contains("featuredContent")) {
                if (Parcelable::class.java.isAssignableFrom(FeaturedContentNavData::class.java) ||
                        Serializable::class.java.isAssignableFrom(FeaturedContentNavData::class.java)) {
                    __featuredContent =
                            savedStateHandle.get<com.dalnotix.api.FeaturedContentNavData?>("featuredContent")
                } else {
                    throw UnsupportedOperationException(FeaturedContentNavData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__featuredContent == null) {
                    throw IllegalArgumentException("Argument \"featuredContent\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"featuredContent\" is missing and does not have an android:defaultValue")
            }
            return FeaturedContentFragmentArgs(__featuredContent)
        }
    }
}
