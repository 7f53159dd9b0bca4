/*
 * Binds a notice layout whose ConstraintLayout root holds a guideline and an icon. There is no
 * inflate method, so callers pass an already inflated view to bind, which returns the binding or
 * throws, naming a missing id.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NoticeGuidelineBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ConstraintLayout notice;

  @NonNull
  public final ImageView noticeIcon;

  private NoticeGuidelineBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull ConstraintLayout notice, @NonNull ImageView noticeIcon) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.notice = notice;
    this.noticeIcon = noticeIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoticeGuidelineBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so a break out of this block leaves it holding the id
    // that was not found.
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // notice is the root itself, not a lookup, so only guideline and notice_icon can be reported
      // missing. A root that is not a ConstraintLayout fails this cast with ClassCastException.
      ConstraintLayout notice = (ConstraintLayout) rootView;

      id = R.id.notice_icon;
      ImageView noticeIcon = ViewBindings.findChildViewById(rootView, id);
      if (noticeIcon == null) {
        break missingId;
      }

      return new NoticeGuidelineBinding((ConstraintLayout) rootView, guideline, notice, noticeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
