/*
 * Builds NavDirections for four actions that leave the table-of-contents destination. Two of them
 * carry no arguments and use ActionOnlyNavDirections. The other two are private classes that hold
 * their arguments and write them into a new Bundle each time arguments is read. Each typed
 * argument is stored as Parcelable or as Serializable, depending on which interface its class
 * implements. If the class implements neither, reading arguments throws. Equality and hashing
 * cover every argument, so two directions built from equal values compare equal.
 */
package com.dalnotix.android

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalnotix.android.ask.AskDalnotixData
import com.dalnotix.android.axis.R
import java.io.Serializable

/**
 * Callers only use the companion. The class itself declares no members of its own beyond the two
 * nested action classes.
 */
abstract class TocNavigationDirections {
    companion object {
        /**
         * The query type is only held here. It is not written into a Bundle until arguments is
         * read.
         */
        public fun askDalnotixQuery(queryType: AskDalnotixQueryType): NavDirections =
            ActionTocToAskDalnotix(queryType)

        public fun askDalnotixSummary(
            summaryBundleHistoryId: String,
            askDalnotixData: AskDalnotixData,
            summaryType: SummaryType,
            showFAQ: Boolean,
        ): NavDirections = ActionTocToAskDalnotixSummary(
            summaryBundleHistoryId, askDalnotixData, summaryType, showFAQ
        )

        public fun liveNotebook(): NavDirections =
            ActionOnlyNavDirections(R.id.action_toc_fragment_to_live_notebook_fragment)

        public fun liveSearch(): NavDirections =
            ActionOnlyNavDirections(R.id.action_toc_fragment_to_live_search_fragment)
    }

    private class ActionTocToAskDalnotix(
        private val queryType: AskDalnotixQueryType,
    ) : NavDirections {
        override val actionId: Int = R.id.action_toc_fragment_to_ask_dalnotix_fragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The check looks at the declared class, not at the runtime value, so every call
                // takes the same branch. Parcelable is tried before Serializable, so a type that
                // implements both is stored with putParcelable.
                if (Parcelable::class.java.isAssignableFrom(AskDalnotixQueryType::class.java)) {
                    result.putParcelable("queryType", this.queryType as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(AskDalnotixQueryType::class.java)) {
                    result.putSerializable("queryType", this.queryType as Serializable)
                } else {
                    // This exception is raised when arguments is read, not when the directions
                    // object is created.
                    throw UnsupportedOperationException(
                        AskDalnotixQueryType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                return result
            }

        /**
         * The hash uses only queryType, which matches equals, since equals compares nothing else.
         */
        override fun hashCode(): Int = queryType.hashCode()

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Any other NavDirections type is unequal, even when the other fields would match.
            if (other !is ActionTocToAskDalnotix) return false
            if (queryType != other.queryType) return false
            return true
        }

        override fun toString(): String =
            "ActionTocFragmentToAskDalnotixFragment(queryType=$queryType)"
    }

    private class ActionTocToAskDalnotixSummary(
        private val summaryBundleHistoryId: String,
        private val askDalnotixData: AskDalnotixData,
        private val summaryType: SummaryType,
        private val showFAQ: Boolean,
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_toc_fragment_to_ask_dalnotix_summary_fragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The id string is stored unchanged. The destination has to read the same key
                // names that are written here.
                result.putString("summaryBundleHistoryId", this.summaryBundleHistoryId)
                if (Parcelable::class.java.isAssignableFrom(AskDalnotixData::class.java)) {
                    result.putParcelable("askDalnotixData", this.askDalnotixData as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(AskDalnotixData::class.java)) {
                    result.putSerializable("askDalnotixData", this.askDalnotixData as Serializable)
                } else {
                    throw UnsupportedOperationException(
                        AskDalnotixData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                // Same per-type dispatch as for askDalnotixData. Each key's branch is chosen
                // independently.
                if (Parcelable::class.java.isAssignableFrom(SummaryType::class.java)) {
                    result.putParcelable("summaryType", this.summaryType as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(SummaryType::class.java)) {
                    result.putSerializable("summaryType", this.summaryType as Serializable)
                } else {
                    throw UnsupportedOperationException(
                        SummaryType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                result.putBoolean("showFAQ", this.showFAQ)
                return result
            }

        override fun hashCode(): Int {
            // Combines the four fields with the multiplier 31, in the same order that equals
            // compares them. showFAQ adds 1 for true and 0 for false. For example, if only showFAQ
            // changes from false to true, the hash rises by exactly 1.
            var result = summaryBundleHistoryId.hashCode()
            result = 31 * result + askDalnotixData.hashCode()
            result = 31 * result + summaryType.hashCode()
            result = 31 * result + (if (showFAQ) 1 else 0)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // A query action is never equal to a summary action, even if both came from the same
            // screen.
            if (other !is ActionTocToAskDalnotixSummary) return false
            if (summaryBundleHistoryId != other.summaryBundleHistoryId) return false
            if (askDalnotixData != other.askDalnotixData) return false
            if (summaryType != other.summaryType) return false
            if (showFAQ != other.showFAQ) return false
            return true
        }

        override fun toString(): String {
            // The text names the fragment-to-fragment action rather than this class's own name.
            return "ActionTocFragmentToAskDalnotixSummaryFragment(" +
                "summaryBundleHistoryId=$summaryBundleHistoryId," +
                " askDalnotixData=$askDalnotixData," +
                " summaryType=$summaryType," +
                " showFAQ=$showFAQ)"
        }
    }
}
