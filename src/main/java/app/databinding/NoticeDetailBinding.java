/*
 * Wraps a notice detail layout whose root is a ScrollView and exposes its nine required children:
 * download button, bundle title and subtitle, divider, notice image and its background,
 * description, title and urgent label. bind is the only way to build it;
 * NoticeDetailContainerBinding calls it on its nested notice view, and any missing child aborts
 * with an exception naming that child's id.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NoticeDetailBinding implements ViewBinding {
  /**
   * Kept private behind getRoot, which returns it typed as a ScrollView.
   */
  private final ScrollView rootView;

  public final Button downloadButton;

  public final TextView bundleSubtitle;

  public final TextView bundleTitle;

  public final View dividerLine;

  public final ImageView noticeImage;

  public final ImageView noticeImageBackground;

  public final TextView noticeDescription;

  public final TextView noticeTitle;

  public final TextView urgentLabel;

  private NoticeDetailBinding(ScrollView rootView, Button downloadButton,
      TextView bundleSubtitle, TextView bundleTitle, View dividerLine,
      ImageView noticeImage, ImageView noticeImageBackground,
      TextView noticeDescription, TextView noticeTitle,
      TextView urgentLabel) {
    this.rootView = rootView;
    this.downloadButton = downloadButton;
    this.bundleSubtitle = bundleSubtitle;
    this.bundleTitle = bundleTitle;
    this.dividerLine = dividerLine;
    this.noticeImage = noticeImage;
    this.noticeImageBackground = noticeImageBackground;
    this.noticeDescription = noticeDescription;
    this.noticeTitle = noticeTitle;
    this.urgentLabel = urgentLabel;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static NoticeDetailBinding bind(View rootView) {
    int id;
    // id is updated right before each lookup, so on the first null the break leaves id pointing at
    // the missing view and no further lookups run.
    missingId: {
      id = R.id.btn_download_bundle_detail;
      Button downloadButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.bundle_subtitle;
      TextView bundleSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bundleSubtitle == null) {
        break missingId;
      }

      id = R.id.bundle_title;
      TextView bundleTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bundleTitle == null) {
        break missingId;
      }

      id = R.id.divider_line;
      // The divider is taken as a plain View with no cast, so any view type with this id passes.
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.notice_detail_bundle_img;
      ImageView noticeImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (noticeImage == null) {
        break missingId;
      }

      id = R.id.notice_detail_bundle_img_background;
      ImageView noticeImageBackground = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (noticeImageBackground == null) {
        break missingId;
      }

      id = R.id.notice_detail_description;
      TextView noticeDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noticeDescription == null) {
        break missingId;
      }

      id = R.id.notice_detail_title;
      TextView noticeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noticeTitle == null) {
        break missingId;
      }

      id = R.id.urgent_label;
      TextView urgentLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (urgentLabel == null) {
        break missingId;
      }

      // The ScrollView cast comes last, so a wrong root type surfaces as ClassCastException only
      // after all children were found.
      return new NoticeDetailBinding((ScrollView) rootView, downloadButton, bundleSubtitle,
          bundleTitle, dividerLine, noticeImage, noticeImageBackground, noticeDescription,
          noticeTitle, urgentLabel);
    }
    // Example: if urgent_label is absent while the rest exist, eight lookups succeed and the
    // message names the urgent_label resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
