/*
 * Gives typed access to the supervisor-editing screen: its step banner, label, supervisor list,
 * save button and selected-supervisor text. inflate builds R.layout.fragment_edit_supervisors and
 * passes the root to bind. bind wraps the included banner through AssignStepsBinding, then
 * resolves the remaining four views by ID and throws on the first one that is absent. The public
 * rootView field and the private root are the same ConstraintLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.ui.OpaqueDisableableButton;

/**
 * View binding for the {@code fragment_edit_supervisors} layout, which holds the search banner,
 * the list of supervisors to add and the button that saves the selection.
 */
@SuppressWarnings("unused")
public final class FragmentEditSupervisorsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final AssignStepsBinding searchBanner;

  /**
   * Same object as rootLayout. Because it shares the name of bind's parameter, bind keeps its copy
   * in a local called rootView_.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView labelAddSupervisor;

  @NonNull
  public final EpoxyRecyclerView recyclerViewAddSupervisor;

  @NonNull
  public final OpaqueDisableableButton saveEditSupervisor;

  @NonNull
  public final TextView supervisorSelected;

  private FragmentEditSupervisorsBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull AssignStepsBinding searchBanner, @NonNull ConstraintLayout rootView,
      @NonNull TextView labelAddSupervisor,
      @NonNull EpoxyRecyclerView recyclerViewAddSupervisor,
      @NonNull OpaqueDisableableButton saveEditSupervisor, @NonNull TextView supervisorSelected) {
    this.rootLayout = rootLayout;
    this.searchBanner = searchBanner;
    this.rootView = rootView;
    this.labelAddSupervisor = labelAddSupervisor;
    this.recyclerViewAddSupervisor = recyclerViewAddSupervisor;
    this.saveEditSupervisor = saveEditSupervisor;
    this.supervisorSelected = supervisorSelected;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentEditSupervisorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so layout parameters come from it. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_edit_supervisors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditSupervisorsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_banner_search;
      // Looked up by content_banner_search. The nested bind on the next line then checks the
      // banner's own children.
      View contentBannerSearch = ViewBindings.findChildViewById(rootView, id);
      if (contentBannerSearch == null) {
        break missingId;
      }
      AssignStepsBinding binding_searchBanner = AssignStepsBinding.bind(contentBannerSearch);

      // Cast after the banner is bound, so a root of the wrong type fails here only once the
      // banner lookup has passed.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.label_add_supervisor;
      TextView labelAddSupervisor = ViewBindings.findChildViewById(rootView, id);
      if (labelAddSupervisor == null) {
        break missingId;
      }
      id = R.id.recycler_view_add_supervisor;
      EpoxyRecyclerView recyclerViewAddSupervisor = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAddSupervisor == null) {
        break missingId;
      }
      id = R.id.save_edit_supervisor;
      OpaqueDisableableButton saveEditSupervisor = ViewBindings.findChildViewById(rootView, id);
      if (saveEditSupervisor == null) {
        break missingId;
      }
      id = R.id.supervisor_selected;
      TextView supervisorSelected = ViewBindings.findChildViewById(rootView, id);
      if (supervisorSelected == null) {
        break missingId;
      }

      // Reached only when the banner and all four direct lookups succeed.
      return new FragmentEditSupervisorsBinding((ConstraintLayout) rootView, binding_searchBanner,
          rootView_, labelAddSupervisor, recyclerViewAddSupervisor, saveEditSupervisor,
          supervisorSelected);
    }
    // id names the lookup that returned null, so the message reports just the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
