/*
 * Builds the navigation directions for leaving the updates screen. Each private data class pairs
 * one action id with the arguments its destination expects. The companion object's factory
 * functions are the only way to create these classes, and they return the plain NavDirections
 * interface. A NavController reads actionId and then arguments. Because arguments is a getter,
 * every read builds a new Bundle from the stored constructor values. Object arguments go in as
 * Parcelable when their class implements it, otherwise as Serializable, and the getter throws when
 * the class implements neither.
 */
package com.dalnotix.android.axis.alerts.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.api.FieldReportCourseDetails
import com.dalnotix.api.Notice
import com.dalnotix.api.Team
import java.io.Serializable

class UpdatesFragmentDirections private constructor() {
  private data class ActionUpdatesFragmentToManageTeamActivity(
    val teamBundle: Bundle
  ) : NavDirections {
    /**
     * Must name an action declared from the updates screen in the navigation graph, or navigating
     * with these directions fails at runtime.
     */
    override val actionId: Int = R.id.action_updatesFragment_to_manage_team_activity

    /**
     * The class check just before each cast ensures that the branch taken only casts to an
     * interface the value's type implements.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
      // Bundle implements Parcelable, so this branch is always taken and the whole team bundle is
      // nested under the key "teamBundle". The receiving screen must read it back with that key.
      if (Parcelable::class.java.isAssignableFrom(Bundle::class.java)) {
        result.putParcelable("teamBundle", this.teamBundle as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
        result.putSerializable("teamBundle", this.teamBundle as Serializable)
      } else {
        // Reached only when the type implements neither interface. The failure shows up when
        // arguments is read, not when the directions object is created.
        throw UnsupportedOperationException(Bundle::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionUpdatesFragmentToNoticeDetail(
    val notice: Notice
  ) : NavDirections {
    override val actionId: Int = R.id.action_updatesFragment_to_NoticeDetail

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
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

  /**
   * These defaults match the companion factory's defaults, so a call with no arguments yields
   * noticeId "", fromAlert false and initialLoadingDisabled true.
   */
  private data class ActionUpdatesFragmentToNoticesListFragment(
    val noticeId: String = "",
    val fromAlert: Boolean = false,
    val initialLoadingDisabled: Boolean = true
  ) : NavDirections {
    override val actionId: Int = R.id.action_updatesFragment_to_noticesListFragment

    /**
     * Only a String and Booleans are stored here, so no interface check is needed and this getter
     * cannot throw.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("noticeId", this.noticeId)
      result.putBoolean("fromAlert", this.fromAlert)
      result.putBoolean("initialLoadingDisabled", this.initialLoadingDisabled)
      return result
    }
  }

  private data class ActionUpdatesFragmentToReportingCourseDetailsFragment(
    val courseDetails: FieldReportCourseDetails
  ) : NavDirections {
    override val actionId: Int = R.id.action_updatesFragment_to_reporting_course_details_fragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
        result.putParcelable("courseDetails", this.courseDetails as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
        result.putSerializable("courseDetails", this.courseDetails as Serializable)
      } else {
        throw UnsupportedOperationException(FieldReportCourseDetails::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionUpdatesFragmentToShowTeamDialogFragment(
    val currentTeam: Team
  ) : NavDirections {
    override val actionId: Int = R.id.action_updatesFragment_to_show_team_dialog_fragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(Team::class.java)) {
        result.putParcelable("currentTeam", this.currentTeam as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Team::class.java)) {
        result.putSerializable("currentTeam", this.currentTeam as Serializable)
      } else {
        throw UnsupportedOperationException(Team::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionUpdatesFragmentToUpdateActivityFragment(
    val notificationType: NotificationType
  ) : NavDirections {
    override val actionId: Int = R.id.action_updatesFragment_to_updateActivityFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
      // If NotificationType is an enum without Parcelable, it falls to the Serializable branch,
      // because every Java enum is Serializable.
      if (Parcelable::class.java.isAssignableFrom(NotificationType::class.java)) {
        result.putParcelable("notificationType", this.notificationType as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(NotificationType::class.java)) {
        result.putSerializable("notificationType", this.notificationType as Serializable)
      } else {
        throw UnsupportedOperationException(NotificationType::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    /**
     * Because each result is a data class, two directions built with equal arguments compare
     * equal.
     */
    public fun actionUpdatesFragmentToManageTeamActivity(teamBundle: Bundle): NavDirections =
        ActionUpdatesFragmentToManageTeamActivity(teamBundle)

    public fun actionUpdatesFragmentToNoticeDetail(notice: Notice): NavDirections =
        ActionUpdatesFragmentToNoticeDetail(notice)

    /**
     * Any omitted parameter takes the data class default. For example, passing only fromAlert =
     * true gives noticeId "", fromAlert true and initialLoadingDisabled true.
     */
    public fun actionUpdatesFragmentToNoticesListFragment(
      noticeId: String = "",
      fromAlert: Boolean = false,
      initialLoadingDisabled: Boolean = true
    ): NavDirections = ActionUpdatesFragmentToNoticesListFragment(noticeId, fromAlert,
        initialLoadingDisabled)

    public fun
        actionUpdatesFragmentToReportingCourseDetailsFragment(courseDetails: FieldReportCourseDetails):
        NavDirections = ActionUpdatesFragmentToReportingCourseDetailsFragment(courseDetails)

    public fun actionUpdatesFragmentToShowTeamDialogFragment(currentTeam: Team): NavDirections =
        ActionUpdatesFragmentToShowTeamDialogFragment(currentTeam)

    public fun actionUpdatesFragmentToUpdateActivityFragment(notificationType: NotificationType):
        NavDirections = ActionUpdatesFragmentToUpdateActivityFragment(notificationType)
  }
}
