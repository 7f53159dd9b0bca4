/*
 * Holds the navigation argument for a fragment. fromBundle rebuilds it from a Bundle and requires
 * a non-null queryType. A missing key or a null value throws IllegalArgumentException, and no
 * default is ever used.
 */
package app.ask

import android.os.Bundle
import android.os.Parcelable
import com.dalnotix.android.AskDalnotixQueryType
import java.io.Serializable

data class AskDalnotixFragmentArgs(
  val queryType: AskDalnotixQueryType
) : androidx.navigation.NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AskDalnotixFragmentArgs {
      // The class loader must be set before bundle.get, so that the Bundle can rebuild a custom
      // Parcelable or Serializable value.
      bundle.classLoader = AskDalnotixFragmentArgs::class.java.classLoader
      val _arg_queryType : AskDalnotixQueryType?
      if (!bundle.containsKey("queryType")) {
        throw IllegalArgumentException("Required argument \"queryType\" is missing and does not have an android:defaultValue")
      } else {
        // Only types that can be stored in a Bundle are read. Any other type throws
        // UnsupportedOperationException before the value is read.
        if (Parcelable::class.java.isAssignableFrom(AskDalnotixQueryType::class.java) ||
            Serializable::class.java.isAssignableFrom(AskDalnotixQueryType::class.java)) {
          _arg_queryType = bundle.get("queryType") as AskDalnotixQueryType?
        } else {
          throw UnsupportedOperationException(AskDalnotixQueryType::class.java.name +
                  " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that exists but holds null is rejected just like a missing key.
        if (_arg_queryType == null) {
          throw IllegalArgumentException("Argument \"queryType\" is marked as non-null but was passed a null value.")
        }
      }
      return AskDalnotixFragmentArgs(_arg_queryType)
    }
  }
}
