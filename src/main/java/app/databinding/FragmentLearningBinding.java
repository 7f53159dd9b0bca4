/*
 * Inflates and binds the fragment_learning layout: tabs, a pager, progress and divider rows, text
 * views for disabled-feature and no-internet states, and two included layouts. inflate builds the
 * tree and passes the root to bind. bind resolves twelve children by id, in the order written,
 * inside a labeled block. It returns the finished binding, or throws naming the first id that is
 * absent. The root itself is kept separately and exposed by getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dalnotix.android.axis.R;

public final class FragmentLearningBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final LinearLayout mRootView;

  /**
   * Wraps the included api_error_warning layout; its inner views are reached through this binding.
   */
  @NonNull
  public final ApiWarningBinding mErrorWarning;

  /**
   * Wraps the included assign_course_fab layout rather than holding the view directly.
   */
  @NonNull
  public final ExtendedFabBinding mAssignCourseFab;

  @NonNull
  public final CoordinatorLayout mCoordinatorLayout;

  @NonNull
  public final TextView mFeatureDisabledText;

  @NonNull
  public final ConstraintLayout mFeatureDisabledLayout;

  /**
   * This field and the progress bar field are LinearLayout containers, not a divider or
   * ProgressBar widget. bind casts each found view to the declared type, so changing the element
   * type in the layout breaks binding with ClassCastException.
   */
  @NonNull
  public final LinearLayout mLearningContentsDivider;

  @NonNull
  public final LinearLayout mLearningProgressBar;

  @NonNull
  public final TabLayout mLearningTabs;

  /**
   * AndroidX ViewPager2; this class only exposes it and attaches no adapter.
   */
  @NonNull
  public final ViewPager2 mViewPager;

  @NonNull
  public final TextView mNoInternetText;

  @NonNull
  public final AppBarLayout mTabBarContainer;

  @NonNull
  public final LinearLayout mTabContainer;

  /**
   * The constructor only stores references. All checking happens in bind before it is called.
   */
  private FragmentLearningBinding(@NonNull LinearLayout rootView,
      @NonNull ApiWarningBinding mErrorWarning, @NonNull ExtendedFabBinding mAssignCourseFab,
      @NonNull CoordinatorLayout mCoordinatorLayout, @NonNull TextView mFeatureDisabledText,
      @NonNull ConstraintLayout mFeatureDisabledLayout,
      @NonNull LinearLayout mLearningContentsDivider, @NonNull LinearLayout mLearningProgressBar,
      @NonNull TabLayout mLearningTabs, @NonNull ViewPager2 mViewPager,
      @NonNull TextView mNoInternetText, @NonNull AppBarLayout mTabBarContainer,
      @NonNull LinearLayout mTabContainer) {
    this.mRootView = rootView;
    this.mErrorWarning = mErrorWarning;
    this.mAssignCourseFab = mAssignCourseFab;
    this.mCoordinatorLayout = mCoordinatorLayout;
    this.mFeatureDisabledText = mFeatureDisabledText;
    this.mFeatureDisabledLayout = mFeatureDisabledLayout;
    this.mLearningContentsDivider = mLearningContentsDivider;
    this.mLearningProgressBar = mLearningProgressBar;
    this.mLearningTabs = mLearningTabs;
    this.mViewPager = mViewPager;
    this.mNoInternetText = mNoInternetText;
    this.mTabBarContainer = mTabBarContainer;
    this.mTabContainer = mTabContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return mRootView;
  }

  @NonNull
  public static FragmentLearningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so the parent can supply layout params without being returned
    // as the root. addView below performs the attach when asked.
    View root = inflater.inflate(R.layout.fragment_learning, parent, false);
    if (attachToParent) {
      // A parent must be passed whenever attachToParent is true, since it is dereferenced here.
      parent.addView(root);
    }
    return FragmentLearningBinding.bind(root);
  }

  @NonNull
  public static FragmentLearningBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path, with id still
    // holding that lookup's resource id.
    missingId: {
      id = R.id.api_error_warning;
      View viewapi_error_warning = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (viewapi_error_warning == null) {
        break missingId;
      }
      // An include is bound with its own class's bind on the found view. Only the include's root
      // id is checked at this level.
      ApiWarningBinding mErrorWarning = ApiWarningBinding.bind(viewapi_error_warning);

      id = R.id.assign_course_fab;
      View viewassign_course_fab = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (viewassign_course_fab == null) {
        break missingId;
      }
      ExtendedFabBinding mAssignCourseFab = ExtendedFabBinding.bind(viewassign_course_fab);

      id = R.id.coordinate_layout;
      // findChildViewById searches the children below rootView, so the root's own id is never
      // matched here.
      CoordinatorLayout mCoordinatorLayout = (CoordinatorLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.feature_disabled;
      TextView mFeatureDisabledText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mFeatureDisabledText == null) {
        break missingId;
      }

      id = R.id.feature_disabled_layout;
      ConstraintLayout mFeatureDisabledLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mFeatureDisabledLayout == null) {
        break missingId;
      }

      id = R.id.learning_contents_divider;
      LinearLayout mLearningContentsDivider = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mLearningContentsDivider == null) {
        break missingId;
      }

      id = R.id.learning_progress_bar;
      LinearLayout mLearningProgressBar = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mLearningProgressBar == null) {
        break missingId;
      }

      id = R.id.learning_tabs;
      TabLayout mLearningTabs = (TabLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mLearningTabs == null) {
        break missingId;
      }

      id = R.id.learning_view_pager;
      ViewPager2 mViewPager = (ViewPager2) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mViewPager == null) {
        break missingId;
      }

      id = R.id.no_internet_learning_fragment;
      TextView mNoInternetText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mNoInternetText == null) {
        break missingId;
      }

      id = R.id.tab_bar_container;
      AppBarLayout mTabBarContainer = (AppBarLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mTabBarContainer == null) {
        break missingId;
      }

      id = R.id.tab_container;
      LinearLayout mTabContainer = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mTabContainer == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the layout's top element must be one. For example, a
      // FrameLayout root would pass every lookup and then fail on this cast.
      return new FragmentLearningBinding((LinearLayout) rootView, mErrorWarning, mAssignCourseFab,
          mCoordinatorLayout, mFeatureDisabledText, mFeatureDisabledLayout,
          mLearningContentsDivider, mLearningProgressBar, mLearningTabs, mViewPager, mNoInternetText,
          mTabBarContainer, mTabContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name in package:type/entry form, such as one ending in
    // id/tab_container when that view is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
