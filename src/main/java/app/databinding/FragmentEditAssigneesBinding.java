/*
 * Holds the views of the edit-assignees screen: selected-count text, banner search,
 * empty-selection panel, assignees list and save button. inflate creates the layout, optionally
 * adds it to a parent and calls bind. bind finds each view by id in a fixed order and wraps the
 * included banner search in its own binding class. It builds the holder only when all views are
 * present; the first id not found is thrown as a NullPointerException naming that id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.ui.OpaqueDisableableButton;

public final class FragmentEditAssigneesBinding implements ViewBinding {
  /**
   * The same view as contentLayout; this private copy backs getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView assigneesSelectedText;

  @NonNull
  public final ContentBannerSearchBinding bannerSearch;

  /**
   * A separate ConstraintLayout found by id, unlike contentLayout, which is the root itself.
   */
  @NonNull
  public final ConstraintLayout noSelectedLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView editIcon;

  @NonNull
  public final TextView addAssigneesLabel;

  @NonNull
  public final TextView noAssigneesText;

  @NonNull
  public final EpoxyRecyclerView assigneesRecycler;

  @NonNull
  public final OpaqueDisableableButton saveButton;

  private FragmentEditAssigneesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView assigneesSelectedText, @NonNull ContentBannerSearchBinding bannerSearch,
      @NonNull ConstraintLayout noSelectedLayout, @NonNull ConstraintLayout contentLayout,
      @NonNull ImageView editIcon, @NonNull TextView addAssigneesLabel,
      @NonNull TextView noAssigneesText, @NonNull EpoxyRecyclerView assigneesRecycler,
      @NonNull OpaqueDisableableButton saveButton) {
    this.rootView = rootView;
    this.assigneesSelectedText = assigneesSelectedText;
    this.bannerSearch = bannerSearch;
    this.noSelectedLayout = noSelectedLayout;
    this.contentLayout = contentLayout;
    this.editIcon = editIcon;
    this.addAssigneesLabel = addAssigneesLabel;
    this.noAssigneesText = noAssigneesText;
    this.assigneesRecycler = assigneesRecycler;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditAssigneesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout parameters here. addView below attaches when asked
    // and throws NullPointerException for a null parent.
    View root = inflater.inflate(R.layout.fragment_edit_assignees, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditAssigneesBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Order matters only for error reporting: when several views are absent, the earliest in
      // this sequence is named.
      id = R.id.assignees_selected;
      TextView assigneesSelectedText = ViewBindings.findChildViewById(rootView, id);
      if (assigneesSelectedText == null) {
        break missingId;
      }

      id = R.id.content_banner_search;
      // The included layout's root is found as a plain View and then wrapped by its own binding.
      View bannerSearch = ViewBindings.findChildViewById(rootView, id);
      if (bannerSearch == null) {
        break missingId;
      }
      ContentBannerSearchBinding binding_bannerSearch = ContentBannerSearchBinding.bind(bannerSearch);

      id = R.id.content_no_selected;
      ConstraintLayout noSelectedLayout = ViewBindings.findChildViewById(rootView, id);
      if (noSelectedLayout == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after the first
      // three lookups have passed.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.edit_courses_ic_no_items;
      ImageView editIcon = ViewBindings.findChildViewById(rootView, id);
      if (editIcon == null) {
        break missingId;
      }

      id = R.id.label_add_assignees;
      TextView addAssigneesLabel = ViewBindings.findChildViewById(rootView, id);
      if (addAssigneesLabel == null) {
        break missingId;
      }

      id = R.id.no_assignees_selected;
      TextView noAssigneesText = ViewBindings.findChildViewById(rootView, id);
      if (noAssigneesText == null) {
        break missingId;
      }

      id = R.id.recycler_view_add_assignees;
      EpoxyRecyclerView assigneesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (assigneesRecycler == null) {
        break missingId;
      }

      id = R.id.save_edit_assignees;
      OpaqueDisableableButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // Reached only once all eight lookups returned views; the root is passed both as rootView
      // and as contentLayout.
      return new FragmentEditAssigneesBinding((ConstraintLayout) rootView, assigneesSelectedText,
          binding_bannerSearch, noSelectedLayout, contentLayout, editIcon, addAssigneesLabel,
          noAssigneesText, assigneesRecycler, saveButton);
    }
    // id still names the failed lookup; getResourceName expands it to package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
