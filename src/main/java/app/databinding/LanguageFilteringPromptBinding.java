/*
 * Binds a RelativeLayout root holding a prompt TextView and a Button, looking each child up by ID.
 * bind is the only entry point, and it needs both children present and the root to be a
 * RelativeLayout.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalnotix.android.axis.R;

public final class LanguageFilteringPromptBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView languageFilteringPromptText;

  @NonNull
  public final Button languagePromptButton;

  private LanguageFilteringPromptBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView languageFilteringPromptText, @NonNull Button languagePromptButton) {
    this.rootView = rootView;
    this.languageFilteringPromptText = languageFilteringPromptText;
    this.languagePromptButton = languagePromptButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguageFilteringPromptBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the child that
    // was not found.
    missingId: {
      id = R.id.language_filtering_prompt_text;
      TextView languageFilteringPromptText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (languageFilteringPromptText == null) {
        break missingId;
      }

      id = R.id.language_prompt_button;
      Button languagePromptButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (languagePromptButton == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; a root of another class fails this cast with
      // ClassCastException.
      return new LanguageFilteringPromptBinding((RelativeLayout) rootView,
          languageFilteringPromptText, languagePromptButton);
    }
    // Turns the numeric ID into its resource name so the exception says which view is absent; if
    // only the button is missing, the message names language_prompt_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
