/*
 * Binds the web reader screen: a FrameLayout root holding a relative layout, a spine view, a
 * scrolling view, a progress bar, a placeholder image and two included feedback buttons. The
 * one-argument inflate delegates to the three-argument form with no parent, which then calls bind.
 * bind wraps each feedback button's view in its own binding class. Every child is required. The
 * first missing child, or a missing child inside either feedback button, ends binding with a
 * NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.view.SpineView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WebReaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The two feedback fields use different binding classes, ExtendedFabAltBinding here and
   * ExtendedFabBinding for feedbackFabRtl, so their inner fields need not match.
   */
  @NonNull
  public final ExtendedFabAltBinding feedbackFab;

  @NonNull
  public final ExtendedFabBinding feedbackFabRtl;

  @NonNull
  public final ImageView placeholderImage;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Same object as getRoot, because bind casts the root instead of looking it up.
   */
  @NonNull
  public final FrameLayout readerRoot;

  @NonNull
  public final RelativeLayout webReaderView;

  /**
   * Held as a plain View, so any view type under web_reader_scrollview is accepted without a cast.
   */
  @NonNull
  public final View scrollView;

  @NonNull
  public final SpineView spineView;

  private WebReaderBinding(@NonNull FrameLayout rootView,
      @NonNull ExtendedFabAltBinding feedbackFab,
      @NonNull ExtendedFabBinding feedbackFabRtl, @NonNull ImageView placeholderImage,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout readerRoot,
      @NonNull RelativeLayout webReaderView, @NonNull View scrollView, @NonNull SpineView spineView) {
    this.rootView = rootView;
    this.feedbackFab = feedbackFab;
    this.feedbackFabRtl = feedbackFabRtl;
    this.placeholderImage = placeholderImage;
    this.progressBar = progressBar;
    this.readerRoot = readerRoot;
    this.webReaderView = webReaderView;
    this.scrollView = scrollView;
    this.spineView = spineView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebReaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and attachToParent false, the returned root is detached and gets no layout
    // params from a parent; the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. addView runs only when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_web_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebReaderBinding bind(@NonNull View rootView) {
    // id holds the view ID being looked up, for the error message.
    int id;
    missingId: {
      id = R.id.feedback_fab;
      View feedbackFab = ViewBindings.findChildViewById(rootView, id);
      if (feedbackFab == null) {
        break missingId;
      }
      // This call can throw its own NullPointerException naming a child inside the feedback
      // button, before feedback_fab_rtl is looked up.
      ExtendedFabAltBinding binding_feedbackFab = ExtendedFabAltBinding.bind(feedbackFab);

      id = R.id.feedback_fab_rtl;
      View feedbackFabRtl = ViewBindings.findChildViewById(rootView, id);
      if (feedbackFabRtl == null) {
        break missingId;
      }
      ExtendedFabBinding binding_feedbackFabRtl = ExtendedFabBinding.bind(feedbackFabRtl);

      id = R.id.placeholder_image;
      ImageView placeholderImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (placeholderImage == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so it cannot be missing; the cast throws
      // ClassCastException if the root is not a FrameLayout.
      FrameLayout readerRoot = (FrameLayout) rootView;

      id = R.id.web_reader_activity_view_root_view;
      RelativeLayout webReaderView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (webReaderView == null) {
        break missingId;
      }

      id = R.id.web_reader_scrollview;
      View scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.web_reader_spineview;
      // The cast expects a SpineView under this ID; any other view type fails with
      // ClassCastException instead of the missing-ID error.
      SpineView spineView = (SpineView) ViewBindings.findChildViewById(rootView, id);
      if (spineView == null) {
        break missingId;
      }

      return new WebReaderBinding((FrameLayout) rootView, binding_feedbackFab, binding_feedbackFabRtl,
          placeholderImage, progressBar, readerRoot, webReaderView, scrollView, spineView);
    }
    // Converts the last ID tried to its resource name; for example, a missing spine view reports a
    // name ending in id/web_reader_spineview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
