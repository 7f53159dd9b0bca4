/*
 * Binds one row of a notice list: a ConstraintLayout root holding a header, title, date,
 * thumbnail, an urgent label, a circle view and two dividers. inflate builds the tree from
 * notice_list_item and passes it to bind. bind looks up the eight children in a fixed order and
 * returns a binding only when every one is present. Otherwise it throws, naming the first missing
 * id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NoticeListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View, as are the two dividers, so callers get only the base View methods on
   * these.
   */
  @NonNull
  public final View icCircle;

  @NonNull
  public final TextView noticeHeader;

  @NonNull
  public final ConstraintLayout noticeListItem;

  @NonNull
  public final TextView noticeItemDate;

  @NonNull
  public final View noticeListItemSectionDivider;

  @NonNull
  public final TextView noticeListItemTitle;

  @NonNull
  public final View noticeListSectionDivider;

  @NonNull
  public final ImageView thumbnailNotice;

  @NonNull
  public final TextView urgentLabel;

  private NoticeListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View icCircle, @NonNull TextView noticeHeader,
      @NonNull ConstraintLayout noticeListItem, @NonNull TextView noticeItemDate,
      @NonNull View noticeListItemSectionDivider, @NonNull TextView noticeListItemTitle,
      @NonNull View noticeListSectionDivider, @NonNull ImageView thumbnailNotice,
      @NonNull TextView urgentLabel) {
    this.rootView = rootView;
    this.icCircle = icCircle;
    this.noticeHeader = noticeHeader;
    this.noticeListItem = noticeListItem;
    this.noticeItemDate = noticeItemDate;
    this.noticeListItemSectionDivider = noticeListItemSectionDivider;
    this.noticeListItemTitle = noticeListItemTitle;
    this.noticeListSectionDivider = noticeListSectionDivider;
    this.thumbnailNotice = thumbnailNotice;
    this.urgentLabel = urgentLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoticeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so a given parent only supplies layout parameters. When
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.notice_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoticeListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id to id before searching. A break therefore leaves id holding the
    // first missing view, and no later lookup is attempted.
    missingId: {
      id = R.id.ic_circle;
      View icCircle = ViewBindings.findChildViewById(rootView, id);
      if (icCircle == null) {
        break missingId;
      }

      id = R.id.notice_header;
      TextView noticeHeader = ViewBindings.findChildViewById(rootView, id);
      if (noticeHeader == null) {
        break missingId;
      }

      // noticeListItem is the root cast to ConstraintLayout rather than a child lookup. It cannot
      // be missing and refers to the same object as rootView.
      ConstraintLayout noticeListItem = (ConstraintLayout) rootView;

      id = R.id.notice_item_date;
      TextView noticeItemDate = ViewBindings.findChildViewById(rootView, id);
      if (noticeItemDate == null) {
        break missingId;
      }

      id = R.id.notice_list_item_section_divider;
      View noticeListItemSectionDivider = ViewBindings.findChildViewById(rootView, id);
      if (noticeListItemSectionDivider == null) {
        break missingId;
      }

      id = R.id.notice_list_item_title;
      TextView noticeListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (noticeListItemTitle == null) {
        break missingId;
      }

      id = R.id.notice_list_section_divider;
      View noticeListSectionDivider = ViewBindings.findChildViewById(rootView, id);
      if (noticeListSectionDivider == null) {
        break missingId;
      }

      id = R.id.thumbnail_notice;
      ImageView thumbnailNotice = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailNotice == null) {
        break missingId;
      }

      id = R.id.urgent_label;
      TextView urgentLabel = ViewBindings.findChildViewById(rootView, id);
      if (urgentLabel == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The root is cast again here, so the
      // binding's root and noticeListItem are the same object.
      return new NoticeListItemBinding((ConstraintLayout) rootView, icCircle, noticeHeader,
          noticeListItem, noticeItemDate, noticeListItemSectionDivider, noticeListItemTitle,
          noticeListSectionDivider, thumbnailNotice, urgentLabel);
    }
    // For example, a row layout without urgent_label passes the first seven lookups and then
    // throws with a message ending in id/urgent_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
