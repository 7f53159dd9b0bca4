/*
 * Builds the navigation action from the notices list to a notice's detail screen, packing the
 * chosen Notice into the action's argument Bundle under "notice".
 */
package com.dalnotix.android.axis.notices.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.api.Notice
import java.io.Serializable

/**
 * The private constructor leaves the companion's factory as the only way to obtain the action.
 */
class NoticesListFragmentDirections private constructor() {
    private data class ActionNoticesListFragmentToNoticeDetail(
        val notice: Notice
    ) : NavDirections {
        public override val actionId: Int = R.id.action_noticesListFragment_to_NoticeDetail

        public override val arguments: Bundle
            get() {
                val result = Bundle()
                // Parcelable is tested first, so a Notice that implements both is stored as
                // Parcelable. The test runs on each read of arguments, so a Notice that implements
                // neither fails only then, not when the action is built.
                if (Parcelable::class.java.isAssignableFrom(Notice::class.java)) {
                    result.putParcelable("notice", this.notice as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Notice::class.java)) {
                    result.putSerializable("notice", this.notice as Serializable)
                } else {
                    throw UnsupportedOperationException(Notice::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        fun actionNoticesListFragmentToNoticeDetail(notice: Notice): NavDirections =
            ActionNoticesListFragmentToNoticeDetail(notice)
    }
}
