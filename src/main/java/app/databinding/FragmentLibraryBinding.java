/*
 * Gives the library screen typed access to its search card, collection title bar, grid, loading
 * views, action button and two included banners. inflate builds the screen's tree and calls bind.
 * bind looks up thirteen ids in a fixed order and wraps the language-filtering prompt and the
 * no-internet banner in their own bindings. It throws a NullPointerException naming the first id
 * it cannot find. The fields are final and filled once, so code using the screen reads views from
 * here instead of searching the tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.view.RecyclerWithHeaderAndFooter;

public final class FragmentLibraryBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout animationLayout;
  /**
   * Typed as the app's RecyclerWithHeaderAndFooter, so the layout must declare that class at this
   * id or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final RecyclerWithHeaderAndFooter bundleTitleGridView;
  @NonNull
  public final ImageView clearCollectionTitle;
  @NonNull
  public final TextView collectionsTitle;
  @NonNull
  public final RelativeLayout collectionsTitleBar;
  @NonNull
  public final LinearLayout firstTimeLoadingView;
  @NonNull
  public final FloatingActionButton floatingActionButton;
  @NonNull
  public final CardView homeSearchCard;
  @NonNull
  public final EditText homeSearchView;
  /**
   * Binding for the included language-filtering prompt, built from the view with that id.
   */
  @NonNull
  public final LanguageFilteringPromptBinding languageFilteringPrompt;
  @NonNull
  public final ProgressBar libLoading;
  @NonNull
  public final CoordinatorLayout libraryView;
  /**
   * Binding for the included no-internet banner, built the same way.
   */
  @NonNull
  public final NoInternetBinding noInternetBanner;
  /**
   * Top RelativeLayout of the screen, returned by getRoot; it is not one of the thirteen looked-up
   * views.
   */
  @NonNull
  private final RelativeLayout rootView;

  private FragmentLibraryBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout animationLayout, @NonNull RecyclerWithHeaderAndFooter bundleTitleGridView,
      @NonNull ImageView clearCollectionTitle, @NonNull TextView collectionsTitle,
      @NonNull RelativeLayout collectionsTitleBar, @NonNull LinearLayout firstTimeLoadingView,
      @NonNull FloatingActionButton floatingActionButton, @NonNull CardView homeSearchCard,
      @NonNull EditText homeSearchView,
      @NonNull LanguageFilteringPromptBinding languageFilteringPrompt,
      @NonNull ProgressBar libLoading, @NonNull CoordinatorLayout libraryView,
      @NonNull NoInternetBinding noInternetBanner) {
    this.rootView = rootView;
    this.animationLayout = animationLayout;
    this.bundleTitleGridView = bundleTitleGridView;
    this.clearCollectionTitle = clearCollectionTitle;
    this.collectionsTitle = collectionsTitle;
    this.collectionsTitleBar = collectionsTitleBar;
    this.firstTimeLoadingView = firstTimeLoadingView;
    this.floatingActionButton = floatingActionButton;
    this.homeSearchCard = homeSearchCard;
    this.homeSearchView = homeSearchView;
    this.languageFilteringPrompt = languageFilteringPrompt;
    this.libLoading = libLoading;
    this.libraryView = libraryView;
    this.noInternetBanner = noInternetBanner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated screen itself is returned and bound; parent only
    // supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_library, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block leaves id set to the lookup that failed; leaving the block that way
    // is the only path to the error below.
    missingId: {
      id = R.id.animation_layout;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // when no view carries the id.
      RelativeLayout animationLayout = ViewBindings.findChildViewById(rootView, id);
      if (animationLayout == null) {
        break missingId;
      }

      id = R.id.bundleTitleGridView;
      RecyclerWithHeaderAndFooter bundleTitleGridView = ViewBindings.findChildViewById(rootView, id);
      if (bundleTitleGridView == null) {
        break missingId;
      }

      id = R.id.clear_collection_title;
      ImageView clearCollectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (clearCollectionTitle == null) {
        break missingId;
      }

      id = R.id.collections_title;
      TextView collectionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (collectionsTitle == null) {
        break missingId;
      }

      id = R.id.collections_title_bar;
      RelativeLayout collectionsTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (collectionsTitleBar == null) {
        break missingId;
      }

      id = R.id.first_time_loading_view;
      LinearLayout firstTimeLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (firstTimeLoadingView == null) {
        break missingId;
      }

      id = R.id.floating_action_button;
      FloatingActionButton floatingActionButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButton == null) {
        break missingId;
      }

      id = R.id.home_search_card;
      CardView homeSearchCard = ViewBindings.findChildViewById(rootView, id);
      if (homeSearchCard == null) {
        break missingId;
      }

      id = R.id.home_search_view;
      EditText homeSearchView = ViewBindings.findChildViewById(rootView, id);
      if (homeSearchView == null) {
        break missingId;
      }

      id = R.id.language_filtering_prompt;
      // Included layouts are found as plain Views and then bound;
      // LanguageFilteringPromptBinding.bind may throw its own error for views missing inside the
      // prompt.
      View languageFilteringPrompt = ViewBindings.findChildViewById(rootView, id);
      if (languageFilteringPrompt == null) {
        break missingId;
      }
      LanguageFilteringPromptBinding binding_languageFilteringPrompt = LanguageFilteringPromptBinding.bind(languageFilteringPrompt);

      id = R.id.lib_loading;
      ProgressBar libLoading = ViewBindings.findChildViewById(rootView, id);
      if (libLoading == null) {
        break missingId;
      }

      id = R.id.library_view;
      CoordinatorLayout libraryView = ViewBindings.findChildViewById(rootView, id);
      if (libraryView == null) {
        break missingId;
      }

      id = R.id.no_internet_banner;
      View noInternetBanner = ViewBindings.findChildViewById(rootView, id);
      if (noInternetBanner == null) {
        break missingId;
      }
      NoInternetBinding binding_noInternetBanner = NoInternetBinding.bind(noInternetBanner);

      // The root cast happens only after every child is found, so a wrong root type surfaces as
      // ClassCastException, not as a missing-id error.
      return new FragmentLibraryBinding((RelativeLayout) rootView, animationLayout,
          bundleTitleGridView, clearCollectionTitle, collectionsTitle, collectionsTitleBar,
          firstTimeLoadingView, floatingActionButton, homeSearchCard, homeSearchView,
          binding_languageFilteringPrompt, libLoading, libraryView, binding_noInternetBanner);
    }
    // For example, a layout without lib_loading fails after ten lookups succeed, and
    // getResourceName gives the readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
