/*
 * Builds the NavDirections for leaving the home tab for the featured-content list, a single
 * featured item, or the workflows screen. Callers use the companion functions. Two of them return
 * private data classes that pack their argument into a Bundle under a fixed key each time
 * arguments is read. The list action carries no arguments.
 */
package com.dalnotix.android.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.api.FeaturedContentNavData
import java.io.Serializable

class HomeFragmentDirections private constructor() {
  private data class ActionHomeTabToFeaturedContentFragment(
    public val featuredContent: FeaturedContentNavData
  ) : NavDirections {
    public override val actionId: Int = R.id.action_home_tab_to_featured_content_fragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // The check is on the declared class, not the instance, and Parcelable wins over
        // Serializable; the key "featuredContent" must match what the destination reads.
        if (Parcelable::class.java.isAssignableFrom(FeaturedContentNavData::class.java)) {
          result.putParcelable("featuredContent", this.featuredContent as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(FeaturedContentNavData::class.java)) {
          result.putSerializable("featuredContent", this.featuredContent as Serializable)
        } else {
          // Reached only when FeaturedContentNavData implements neither interface, so every read
          // of arguments would throw.
          throw UnsupportedOperationException(FeaturedContentNavData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionHomeTabToWorkflowsFragment(
    public val isNewWorkflow: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_home_tab_to_workflows_fragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // The key is always written, so the destination receives false when the caller omits
        // isNewWorkflow.
        result.putBoolean("isNewWorkflow", this.isNewWorkflow)
        return result
      }
  }

  public companion object {
    public fun actionHomeTabToFeaturedContentListFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_tab_to_featured_content_list_fragment)

    public fun actionHomeTabToFeaturedContentFragment(featuredContent: FeaturedContentNavData):
        NavDirections = ActionHomeTabToFeaturedContentFragment(featuredContent)

    public fun actionHomeTabToWorkflowsFragment(isNewWorkflow: Boolean = false): NavDirections =
        ActionHomeTabToWorkflowsFragment(isNewWorkflow)
  }
}
