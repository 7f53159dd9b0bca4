/*
 * Holds one required Notice navigation argument and converts it to and from a Bundle or a
 * SavedStateHandle under the key "notice". On writing, it checks at run time whether Notice is
 * Parcelable or Serializable and stores it that way. On reading, either form is accepted. A
 * missing key or a null value raises IllegalArgumentException, and a Notice type that is neither
 * Parcelable nor Serializable raises UnsupportedOperationException.
 */
package com.dalnotix.android.axis.notices.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.api.Notice
import java.io.Serializable

data class NoticeDetailFragmentArgs(
  val notice: Notice,
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested first, so a Notice that implements both interfaces is stored as a
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(Notice::class.java)) {
      result.putParcelable("notice", this.notice as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Notice::class.java)) {
      result.putSerializable("notice", this.notice as java.io.Serializable)
    } else {
      throw UnsupportedOperationException(Notice::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(Notice::class.java)) {
      // Uses the same key and type order as toBundle, so fromSavedStateHandle reads back exactly
      // what this writes.
      result.set("notice", this.notice as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Notice::class.java)) {
      result.set("notice", this.notice as java.io.Serializable)
    } else {
      throw UnsupportedOperationException(Notice::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): NoticeDetailFragmentArgs {
      // The class loader is set before any read so that the bundle can resolve the Notice class
      // when it unparcels the value.
      bundle.classLoader = NoticeDetailFragmentArgs::class.java.classLoader
      val __notice : Notice?
      if (bundle.containsKey("notice")) {
        if (Parcelable::class.java.isAssignableFrom(Notice::class.java) ||
            Serializable::class.java.isAssignableFrom(Notice::class.java)) {
          // The cast to a nullable type lets a stored null through to the check below, while a
          // value of another type fails here with ClassCastException.
          __notice = bundle.get("notice") as Notice?
        } else {
          throw UnsupportedOperationException(Notice::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")}
        // A present key holding null is rejected separately from a missing key, so the caller sees
        // which case occurred.
        if (__notice == null) {
          throw IllegalArgumentException(
              "Argument \"notice\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException(
            "Required argument \"notice\" is missing and does not have an android:defaultValue")
      }
      return NoticeDetailFragmentArgs(__notice)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): NoticeDetailFragmentArgs {
      val __notice : Notice?
      if (savedStateHandle.contains("notice")) {
        if (Parcelable::class.java.isAssignableFrom(Notice::class.java) ||
            Serializable::class.java.isAssignableFrom(Notice::class.java)) {
          // The type comes from the declared Notice? variable, so the lookup itself does no type
          // check on the stored value.
          __notice = savedStateHandle["notice"]
        } else {
          throw UnsupportedOperationException(Notice::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__notice == null) {
          throw IllegalArgumentException(
              "Argument \"notice\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException(
            "Required argument \"notice\" is missing and does not have an android:defaultValue")
      }
      return NoticeDetailFragmentArgs(__notice)
    }
  }
}
