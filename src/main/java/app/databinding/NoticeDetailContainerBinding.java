/*
 * Inflates the notice detail container layout and binds its progress bar plus the nested notice
 * detail view. bind finds the nested view by id, then hands it to NoticeDetailBinding.bind, so a
 * failure inside the nested layout throws from there with the nested child's id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NoticeDetailContainerBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ProgressBar progressBar;

  public final NoticeDetailBinding noticeDetail;

  private NoticeDetailContainerBinding(ConstraintLayout rootView,
      ProgressBar progressBar, NoticeDetailBinding noticeDetail) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.noticeDetail = noticeDetail;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NoticeDetailContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added afterwards, so bind gets the layout root; parent is required
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_notice_detail_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NoticeDetailContainerBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.notice_detail_progress;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.notice_detail_view;
      // Fetched as a plain View because NoticeDetailBinding.bind checks its type by casting it to
      // ScrollView.
      View noticeDetail = ViewBindings.findChildViewById(rootView, id);
      if (noticeDetail == null) {
        break missingId;
      }
      NoticeDetailBinding binding_noticeDetail = NoticeDetailBinding.bind(noticeDetail);

      return new NoticeDetailContainerBinding((ConstraintLayout) rootView, progressBar,
          binding_noticeDetail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
