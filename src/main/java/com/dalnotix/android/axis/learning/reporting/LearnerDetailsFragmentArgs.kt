/*
 * Moves a learner details screen's three arguments into and out of a Bundle or a SavedStateHandle
 * under the keys "learnerDetails", "dueItems" and "teamName". toBundle pairs with fromBundle and
 * toSavedStateHandle with fromSavedStateHandle, and each pair must use the same keys. The readers
 * check the keys in that order and throw IllegalArgumentException at the first one that is missing
 * or null, so no partly built object is returned. The learner data is stored as Parcelable if its
 * class implements it, else as Serializable, else the call throws.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.reporting.dataSource.LearnerReportData
import java.io.Serializable

data class LearnerDetailsFragmentArgs(
  val learnerDetails: LearnerReportData,
  val dueItems: Boolean,
  val teamName: String,
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The test is on the declared class, not the runtime instance, so every call takes the same
    // branch; Parcelable is tried first, so a class implementing both is stored as Parcelable.
    if (Parcelable::class.java.isAssignableFrom(LearnerReportData::class.java)) {
      result.putParcelable("learnerDetails", this.learnerDetails as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(LearnerReportData::class.java)) {
      result.putSerializable("learnerDetails", this.learnerDetails as Serializable)
    } else {
      throw UnsupportedOperationException(LearnerReportData::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    
    // These keys must match the ones fromBundle reads.
    result.putBoolean("dueItems", this.dueItems)
    result.putString("teamName", this.teamName)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(LearnerReportData::class.java)) {
      result.set("learnerDetails", this.learnerDetails as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(LearnerReportData::class.java)) {
      result.set("learnerDetails", this.learnerDetails as Serializable)
    } else {
      throw UnsupportedOperationException(LearnerReportData::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    
    result.set("dueItems", this.dueItems)
    result.set("teamName", this.teamName)
    return result
  }

  companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): LearnerDetailsFragmentArgs {
      
      // Sets the class loader before any read so the Bundle can rebuild the learner data class
      // from its stored form.
      bundle.setClassLoader(LearnerDetailsFragmentArgs::class.java.classLoader)
      val __learnerDetails : LearnerReportData?
      if (bundle.containsKey("learnerDetails")) {
        if (Parcelable::class.java.isAssignableFrom(LearnerReportData::class.java) ||
            Serializable::class.java.isAssignableFrom(LearnerReportData::class.java)) {
          // The cast to LearnerReportData? throws ClassCastException if the key holds a value of
          // another type.
          __learnerDetails = bundle.get("learnerDetails") as LearnerReportData?
        } else {
          throw UnsupportedOperationException(LearnerReportData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that exists but maps to null is rejected like a missing one, which keeps the
        // property non-null.
        if (__learnerDetails == null) {
          throw IllegalArgumentException("Argument \"learnerDetails\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"learnerDetails\" is missing and does not have an android:defaultValue")
      }
      val __dueItems : Boolean
      if (bundle.containsKey("dueItems")) {
        // getBoolean gives false instead of an error when the key holds a null or non-boolean
        // value, so only a missing key is caught here.
        __dueItems = bundle.getBoolean("dueItems")
      } else {
        throw IllegalArgumentException("Required argument \"dueItems\" is missing and does not have an android:defaultValue")
      }
      val __teamName : String?
      if (bundle.containsKey("teamName")) {
        __teamName = bundle.getString("teamName")
        if (__teamName == null) {
          throw IllegalArgumentException("Argument \"teamName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"teamName\" is missing and does not have an android:defaultValue")
      }
      return LearnerDetailsFragmentArgs(__learnerDetails, __dueItems, __teamName)
    }

    /**
     * Follows fromBundle, but SavedStateHandle.get returns a nullable value, so dueItems also
     * needs a null check.
     */
    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        LearnerDetailsFragmentArgs {
      val __learnerDetails : LearnerReportData?
      if (savedStateHandle.contains("learnerDetails")) {
        if (Parcelable::class.java.isAssignableFrom(LearnerReportData::class.java) ||
            Serializable::class.java.isAssignableFrom(LearnerReportData::class.java)) {
          __learnerDetails = savedStateHandle.get<LearnerReportData>("learnerDetails")
        } else {
          throw UnsupportedOperationException(LearnerReportData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__learnerDetails == null) {
          throw IllegalArgumentException("Argument \"learnerDetails\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"learnerDetails\" is missing and does not have an android:defaultValue")
      }
      val __dueItems : Boolean?
      if (savedStateHandle.contains("dueItems")) {
        __dueItems = savedStateHandle.get<Boolean>("dueItems")
        // Unlike the Bundle path, a stored null for dueItems is rejected here instead of becoming
        // false.
        if (__dueItems == null) {
          throw IllegalArgumentException("Argument \"dueItems\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"dueItems\" is missing and does not have an android:defaultValue")
      }
      val __teamName : String?
      if (savedStateHandle.contains("teamName")) {
        __teamName = savedStateHandle.get<String>("teamName")
        if (__teamName == null) {
          throw IllegalArgumentException("Argument \"teamName\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"teamName\" is missing and does not have an android:defaultValue")
      }
      // __dueItems is smart-cast to Boolean after the null check, so it fits the non-null
      // constructor parameter.
      return LearnerDetailsFragmentArgs(__learnerDetails, __dueItems, __teamName)
    }
  }
}
