/*
 * Inflates and binds the fragment_inkdoc_step layout, gathering a scroll container, a progress
 * bar, a Compose host and four nested bindings for included layouts. inflate creates the view
 * tree, optionally adds it to the parent, and hands the root to bind. bind resolves each child by
 * id in a fixed order, and either builds the binding or throws for the first id it cannot find.
 * The fields are final and set once, so the binding keeps the views found at bind time.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnotix.android.axis.R;

public final class FragmentInkdocStepBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mRootView;

  /**
   * Nested bindings such as this one wrap an included layout and expose that layout's own views.
   */
  @androidx.annotation.NonNull
  public final app.databinding.LinkOpenBinding mLinkLayout;

  @androidx.annotation.NonNull
  public final app.databinding.MarkCompleteStepButtonBinding mMarkCompleteButtonLayout;

  @androidx.annotation.NonNull
  public final android.widget.ProgressBar mProgressBar;

  @androidx.annotation.NonNull
  public final android.widget.ScrollView mScrollView;

  @androidx.annotation.NonNull
  public final app.databinding.CompletedBadgeBinding mStepCompletedBadge;

  @androidx.annotation.NonNull
  public final app.databinding.StepItemBinding mStepTitlePart;

  /**
   * Host view for Compose content; this class never sets that content.
   */
  @androidx.annotation.NonNull
  public final androidx.compose.ui.platform.ComposeView mWebViewCompose;

  private FragmentInkdocStepBinding(
      @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
      @androidx.annotation.NonNull app.databinding.LinkOpenBinding linkLayout,
      @androidx.annotation.NonNull app.databinding.MarkCompleteStepButtonBinding markCompleteButtonLayout,
      @androidx.annotation.NonNull android.widget.ProgressBar progressBar,
      @androidx.annotation.NonNull android.widget.ScrollView scrollView,
      @androidx.annotation.NonNull app.databinding.CompletedBadgeBinding stepCompletedBadge,
      @androidx.annotation.NonNull app.databinding.StepItemBinding stepTitlePart,
      @androidx.annotation.NonNull androidx.compose.ui.platform.ComposeView webViewCompose) {
    this.mRootView = rootView;
    this.mLinkLayout = linkLayout;
    this.mMarkCompleteButtonLayout = markCompleteButtonLayout;
    this.mProgressBar = progressBar;
    this.mScrollView = scrollView;
    this.mStepCompletedBadge = stepCompletedBadge;
    this.mStepTitlePart = stepTitlePart;
    this.mWebViewCompose = webViewCompose;
  }

  @Override
  @androidx.annotation.NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return mRootView;
  }

  @androidx.annotation.NonNull
  public static FragmentInkdocStepBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout params. The manual
    // addView afterwards keeps the returned root as the inflated view rather than the parent.
    View root = inflater.inflate(R.layout.fragment_inkdoc_step, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, since it is dereferenced here.
      parent.addView(root);
    }
    return FragmentInkdocStepBinding.bind(root);
  }

  @androidx.annotation.NonNull
  public static FragmentInkdocStepBinding bind(@androidx.annotation.NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming exactly the view
    // that was missing.
    missingId: {
      id = R.id.link_layout;
      View viewlink_layout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (viewlink_layout == null) {
        break missingId;
      }
      // Only the include's root is checked here; its inner views are resolved by
      // LinkOpenBinding.bind.
      app.databinding.LinkOpenBinding linkLayout = app.databinding.LinkOpenBinding.bind(viewlink_layout);

      id = R.id.mark_complete_button_layout;
      View viewmark_complete_button_layout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (viewmark_complete_button_layout == null) {
        break missingId;
      }
      app.databinding.MarkCompleteStepButtonBinding markCompleteButtonLayout = app.databinding.MarkCompleteStepButtonBinding.bind(viewmark_complete_button_layout);

      id = R.id.progressBar;
      android.widget.ProgressBar progressBar = (android.widget.ProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scrollview;
      android.widget.ScrollView scrollView = (android.widget.ScrollView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.stepCompletedBadge;
      View viewstepCompletedBadge = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (viewstepCompletedBadge == null) {
        break missingId;
      }
      app.databinding.CompletedBadgeBinding stepCompletedBadge = app.databinding.CompletedBadgeBinding.bind(viewstepCompletedBadge);

      id = R.id.step_title_part;
      View viewstep_title_part = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (viewstep_title_part == null) {
        break missingId;
      }
      app.databinding.StepItemBinding stepTitlePart = app.databinding.StepItemBinding.bind(viewstep_title_part);

      id = R.id.web_view_compose;
      // Lookups run in the order written. For example, if both progressBar and web_view_compose
      // were absent, the exception would name progressBar.
      androidx.compose.ui.platform.ComposeView webViewCompose = (androidx.compose.ui.platform.ComposeView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (webViewCompose == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException even after all
      // lookups have succeeded.
      return new FragmentInkdocStepBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, linkLayout,
          markCompleteButtonLayout, progressBar, scrollView, stepCompletedBadge, stepTitlePart, webViewCompose);
    }
    // getResourceName turns the failing numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
