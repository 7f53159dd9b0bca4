package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.BindingAdapter;

/**
 * Binding adapters for layout dimensions set from data-binding expressions.
 */
public class DimensionBindingAdapter {

    /** Sets the view's end margin, in pixels, once it has margin layout params from a parent. */
    @BindingAdapter("android:layout_marginEnd")
    public static void setMarginEnd(View view, float marginEnd) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMarginEnd(Math.round(marginEnd));
            view.setLayoutParams(params);
        }
    }
}
