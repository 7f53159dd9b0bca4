/*
 * Holds the navigation arguments for the summary fragment and rebuilds them from a Bundle. Three
 * arguments are required, are read in a fixed order, and are checked for null:
 * summaryBundleHistoryId, askDalnotixData and summaryType. The first one that is missing or null
 * throws IllegalArgumentException, so later arguments are not read. showFAQ is the only optional
 * argument.
 */
package app.ask

import android.os.Bundle
import android.os.Parcelable
import com.dalnotix.android.SummaryType
import com.dalnotix.android.ask.AskDalnotixData
import java.io.Serializable

data class AskDalnotixSummaryFragmentArgs(
  val summaryBundleHistoryId: String,
  val askDalnotixData: AskDalnotixData,
  val summaryType: SummaryType,
  val showFAQ: Boolean
) : androidx.navigation.NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AskDalnotixSummaryFragmentArgs {
      // Setting the class loader first lets bundle.get rebuild the custom askDalnotixData and
      // summaryType values.
      bundle.classLoader = AskDalnotixSummaryFragmentArgs::class.java.classLoader
      val _arg_summaryBundleHistoryId : String?
      if (!bundle.containsKey("summaryBundleHistoryId")) {
        throw IllegalArgumentException("Required argument \"summaryBundleHistoryId\" is missing and does not have an android:defaultValue")
      } else {
        // getString returns null when the key holds a non-string value or an explicit null, and
        // either case then throws IllegalArgumentException.
        _arg_summaryBundleHistoryId = bundle.getString("summaryBundleHistoryId")
        if (_arg_summaryBundleHistoryId == null) {
          throw IllegalArgumentException("Argument \"summaryBundleHistoryId\" is marked as non-null but was passed a null value.")
        }
      }
      val _arg_askDalnotixData : AskDalnotixData?
      if (!bundle.containsKey("askDalnotixData")) {
        throw IllegalArgumentException("Required argument \"askDalnotixData\" is missing and does not have an android:defaultValue")
      } else {
        // The same Parcelable or Serializable check is applied to each custom type. A type that
        // passes neither check throws UnsupportedOperationException.
        if (Parcelable::class.java.isAssignableFrom(AskDalnotixData::class.java) ||
            Serializable::class.java.isAssignableFrom(AskDalnotixData::class.java)) {
          _arg_askDalnotixData = bundle.get("askDalnotixData") as AskDalnotixData?
        } else {
          throw UnsupportedOperationException(AskDalnotixData::class.java.name +
                  " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (_arg_askDalnotixData == null) {
          throw IllegalArgumentException("Argument \"askDalnotixData\" is marked as non-null but was passed a null value.")
        }
      }
      val _arg_summaryType : SummaryType?
      if (!bundle.containsKey("summaryType")) {
        throw IllegalArgumentException("Required argument \"summaryType\" is missing and does not have an android:defaultValue")
      } else {
        if (Parcelable::class.java.isAssignableFrom(SummaryType::class.java) ||
            Serializable::class.java.isAssignableFrom(SummaryType::class.java)) {
          _arg_summaryType = bundle.get("summaryType") as SummaryType?
        } else {
          throw UnsupportedOperationException(SummaryType::class.java.name +
                  " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (_arg_summaryType == null) {
          throw IllegalArgumentException("Argument \"summaryType\" is marked as non-null but was passed a null value.")
        }
      }
      // An absent showFAQ key falls back to false. A key that is present is read with getBoolean,
      // so a value of another type also comes back as false.
      val _arg_showFAQ : Boolean
      if (bundle.containsKey("showFAQ")) {
        _arg_showFAQ = bundle.getBoolean("showFAQ")
      } else {
        _arg_showFAQ = false
      }
      // The arguments are passed to the constructor in declaration order, which must match the
      // data class parameters.
      return AskDalnotixSummaryFragmentArgs(_arg_summaryBundleHistoryId, _arg_askDalnotixData,
          _arg_summaryType, _arg_showFAQ)
    }
  }
}
