/*
 * A ConstraintLayout that inflates its data-bound layout as its own first child during
 * construction, with static helpers for binding. bindSwitch hands a LibraryViewModel to that
 * child's binding, and applyStarStyle sets the star icon and background from a checked state.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import app.databinding.LibrarySwitchBinding;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.library.LibraryViewModel;

public class LibrarySwitch extends ConstraintLayout {

    public LibrarySwitch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public static ColorDrawable createColorDrawable(int color) {
        return new ColorDrawable(color);
    }

    /**
     * Checked gives the white star on neutral_900; unchecked gives the soft-black star on a
     * transparent background.
     */
    public static void applyStarStyle(ImageView imageView, boolean checked) {
        int source = checked ? R.drawable.ic_starfill_small_white : R.drawable.ic_starfill_small_softblack;
        imageView.setImageResource(source);

        int color = checked ? R.color.neutral_900 : R.color.transparent;
        imageView.setBackgroundResource(color);
    }

    public static void bindSwitch(final LibrarySwitch librarySwitch, LibraryViewModel lvm) {
        // Without children there is no binding to update; the binding is looked up from child 0,
        // which the constructor attaches.
        if (librarySwitch.getChildCount() == 0) {
            return;
        }

        LibrarySwitchBinding dataBinding = DataBindingUtil.getBinding(librarySwitch.getChildAt(0));
        dataBinding.setLibraryItem(lvm);
    }

    public void inflateLayout(Context context) {
        LibrarySwitchBinding.inflate(LayoutInflater.from(context), this, true);
    }
}
