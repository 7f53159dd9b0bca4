/*
 * Holds typed references to the rows and dividers of the library document action layout: the
 * update, delete-download, descriptive and informative entries, and the ask and FAQ items with
 * their texts. inflate builds the layout and passes its root to bind. bind looks up eleven ids in
 * a fixed order and throws a NullPointerException naming the first one missing. No included
 * layouts are nested here, so every field is a view found directly under the root.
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

import com.dalnotix.android.axis.R;

public final class FragmentLibraryInkdocActionBinding implements ViewBinding {
    @NonNull
    public final View askDivider;
    /**
     * The ask item container; its text is held in the next field, and bind requires both to exist.
     */
    @NonNull
    public final ConstraintLayout askDalnotixItem;
    @NonNull
    public final TextView askDalnotixItemText;
    @NonNull
    public final TextView deleteDownload;
    @NonNull
    public final TextView descriptiveItem;
    @NonNull
    public final View faqDivider;
    /**
     * The FAQ container, found by its own id alongside faqItemText; bind requires both.
     */
    @NonNull
    public final ConstraintLayout faqItem;
    @NonNull
    public final TextView faqItemText;
    @NonNull
    public final TextView informativeItem;
    @NonNull
    public final View summaryDivider;
    @NonNull
    public final TextView updateItem;
    /**
     * The top ConstraintLayout, not among the eleven looked-up ids, returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Private: instances come only from bind, after all eleven views were found.
     */
    private FragmentLibraryInkdocActionBinding(@NonNull ConstraintLayout rootView,
                                               @NonNull View askDivider, @NonNull ConstraintLayout askDalnotixItem,
                                               @NonNull TextView askDalnotixItemText, @NonNull TextView deleteDownload,
                                               @NonNull TextView descriptiveItem, @NonNull View faqDivider,
                                               @NonNull ConstraintLayout faqItem, @NonNull TextView faqItemText,
                                               @NonNull TextView informativeItem, @NonNull View summaryDivider,
                                               @NonNull TextView updateItem) {
        this.rootView = rootView;
        this.askDivider = askDivider;
        this.askDalnotixItem = askDalnotixItem;
        this.askDalnotixItemText = askDalnotixItemText;
        this.deleteDownload = deleteDownload;
        this.descriptiveItem = descriptiveItem;
        this.faqDivider = faqDivider;
        this.faqItem = faqItem;
        this.faqItemText = faqItemText;
        this.informativeItem = informativeItem;
        this.summaryDivider = summaryDivider;
        this.updateItem = updateItem;
    }

    @NonNull
    public static FragmentLibraryInkdocActionBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup sets id first, so breaking out leaves id naming the view that was not
        // found; for example, a layout without faq_item stops after six successful lookups.
        missingId:
        {
            id = R.id.ask_divider;
            // Dividers are typed as plain View, so any view class at these ids is accepted; the
            // more specific fields fail with ClassCastException if the layout uses an incompatible
            // class.
            View askDivider = ViewBindings.findChildViewById(rootView, id);
            if (askDivider == null) {
                break missingId;
            }

            id = R.id.ask_dalnotix_item;
            ConstraintLayout askDalnotixItem = ViewBindings.findChildViewById(rootView, id);
            if (askDalnotixItem == null) {
                break missingId;
            }

            id = R.id.ask_dalnotix_item_text;
            TextView askDalnotixItemText = ViewBindings.findChildViewById(rootView, id);
            if (askDalnotixItemText == null) {
                break missingId;
            }

            id = R.id.delete_download;
            TextView deleteDownload = ViewBindings.findChildViewById(rootView, id);
            if (deleteDownload == null) {
                break missingId;
            }

            id = R.id.descriptive_item;
            TextView descriptiveItem = ViewBindings.findChildViewById(rootView, id);
            if (descriptiveItem == null) {
                break missingId;
            }

            id = R.id.faq_divider;
            View faqDivider = ViewBindings.findChildViewById(rootView, id);
            if (faqDivider == null) {
                break missingId;
            }

            id = R.id.faq_item;
            ConstraintLayout faqItem = ViewBindings.findChildViewById(rootView, id);
            if (faqItem == null) {
                break missingId;
            }

            id = R.id.faq_item_text;
            TextView faqItemText = ViewBindings.findChildViewById(rootView, id);
            if (faqItemText == null) {
                break missingId;
            }

            id = R.id.informative_item;
            TextView informativeItem = ViewBindings.findChildViewById(rootView, id);
            if (informativeItem == null) {
                break missingId;
            }

            id = R.id.summary_divider;
            View summaryDivider = ViewBindings.findChildViewById(rootView, id);
            if (summaryDivider == null) {
                break missingId;
            }

            id = R.id.update_item;
            TextView updateItem = ViewBindings.findChildViewById(rootView, id);
            if (updateItem == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all lookups, so a different root
            // type fails here rather than earlier.
            return new FragmentLibraryInkdocActionBinding((ConstraintLayout) rootView, askDivider,
                    askDalnotixItem, askDalnotixItemText, deleteDownload, descriptiveItem, faqDivider,
                    faqItem, faqItemText, informativeItem, summaryDivider, updateItem);
        }
        // getResourceName converts the numeric id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FragmentLibraryInkdocActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the layout itself, not parent, is returned for bind;
        // parent still supplies layout parameters.
        View root = inflater.inflate(R.layout.fragment_library_inkdoc_action, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
