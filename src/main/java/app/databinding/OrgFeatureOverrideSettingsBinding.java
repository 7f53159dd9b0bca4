/*
 * Holds the views of the org feature override settings screen: a LinearLayout root with a
 * FragmentContainerView and a Toolbar. inflate builds the layout without attaching it, optionally
 * adds it to the parent, and passes it to bind. bind looks up both children by ID in order and
 * throws a NullPointerException with the resource name of the first one it misses.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;

import com.dalnotix.android.axis.R;

public final class OrgFeatureOverrideSettingsBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentContainerView orgFeatureOverrideSettingsFragment;

  @NonNull
  public final Toolbar toolbar;

  private OrgFeatureOverrideSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentContainerView orgFeatureOverrideSettingsFragment,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.orgFeatureOverrideSettingsFragment = orgFeatureOverrideSettingsFragment;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrgFeatureOverrideSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrgFeatureOverrideSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the returned view is the inflated root, not the parent;
    // when attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_org_feature_override_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrgFeatureOverrideSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ID is recorded before the search so a break leaves it naming this view.
      id = R.id.org_feature_override_settings_fragment;
      FragmentContainerView orgFeatureOverrideSettingsFragment = (FragmentContainerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (orgFeatureOverrideSettingsFragment == null) {
        break missingId;
      }

      // Reached only if the fragment container exists, so when both views are absent the error
      // names the container.
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException rather than the
      // missing-view error.
      return new OrgFeatureOverrideSettingsBinding((LinearLayout) rootView,
          orgFeatureOverrideSettingsFragment, toolbar);
    }
    // getResourceName gives the package:type/name form of the ID, which becomes part of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
