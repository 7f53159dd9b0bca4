/*
 * Builds a stacked-card tile: one tile image drawn over two copies of a rectangle that are tilted
 * slightly in opposite directions. Callers reach the three image views through getters to change
 * their images or layout.
 */
package com.dalnotix.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnotix.android.axis.R;

/** This class is used to display the collection tile view for collection models */

public class CollectionView extends RelativeLayout {

    private ImageView displayTileImageView;
    private ImageView leftRotatedImageView;
    private ImageView rightRotatedImageView;
    private Drawable rectangleDrawable;
    private final int stackCount = 2;

    public CollectionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupView(context);
    }

    private void setupView(Context context) {

        // A single rectangle drawable instance backs both rotated views, and its intrinsic size
        // sets their pivots below.
        if (rectangleDrawable == null) {
            rectangleDrawable = getResources().getDrawable(R.drawable.collection_rectangle);
        }

        displayTileImageView = new ImageView(context);
        displayTileImageView.setImageDrawable(getResources().getDrawable(R.drawable.collection_tile));
        leftRotatedImageView = new ImageView(context);
        leftRotatedImageView.setImageDrawable(rectangleDrawable);
        rightRotatedImageView = new ImageView(context);
        rightRotatedImageView.setImageDrawable(rectangleDrawable);

        // Views are added back to front, so the display tile, which is added last, draws over both
        // rectangles.
        addView(leftRotatedImageView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(rightRotatedImageView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(displayTileImageView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Rotate the left tile around the bottom-right corner of the drawable
        leftRotatedImageView.setPivotX(rectangleDrawable.getIntrinsicWidth());
        leftRotatedImageView.setPivotY(rectangleDrawable.getIntrinsicHeight());
        // Rotation is in degrees, and a negative value turns counter-clockwise. The left card tips
        // 2 degrees one way and the right card tips the same amount the other way.
        leftRotatedImageView.setRotation(-2f);
        // Rotate the right tile around the bottom edge of the drawable
        rightRotatedImageView.setPivotY(rectangleDrawable.getIntrinsicHeight());
        rightRotatedImageView.setRotation(2f);
    }

    /**
     * All three views are created in the only constructor, so these getters never return null.
     */
    public ImageView getDisplayTileImageView() {
        return displayTileImageView;
    }

    public ImageView getLeftRotatedImageView() {
        return leftRotatedImageView;
    }

    public ImageView getRightRotatedImageView() {
        return rightRotatedImageView;
    }
}
