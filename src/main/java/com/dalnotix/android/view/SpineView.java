/*
 * Draws a vertical column of wells whose heights are proportional to the values passed to
 * setWellHeights, separated by a fixed spacing, and overlays a highlight range expressed in the
 * same units. The constructor reads drawables or colours and margins from styled attributes and
 * fills in defaults. onDraw computes the pixel scale lazily, renders the background and wells once
 * into a cached bitmap, and draws the highlight over that bitmap on every frame. Changes to size,
 * padding, alpha or heights reset the scale or bitmap so the next draw rebuilds them.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dalnotix.android.StyleableIds;

import java.util.List;

public class SpineView extends View {
	private int topMargin;
	private int bottomMargin;
	private int spacing;

	/**
	 * Background and wells rendered at the view's size; cleared whenever size, padding, alpha or
	 * heights change so onDraw rebuilds it.
	 */
	private Bitmap cachedBitmap;
	/**
	 * Pixels per unit of well height; zero marks it as not computed, and onDraw recomputes it on
	 * the next frame.
	 */
	private double heightScale;
	/**
	 * False when some well would be too short at the computed scale; the whole band is then drawn
	 * as a single well.
	 */
	private boolean heightsFit;
	/**
	 * Each element must be a Double, because onDraw casts every entry.
	 */
	private List wellHeights;
	/**
	 * Highlight range in the same units as the well heights, measured from the top of the first
	 * well.
	 */
	private double highlightStart;
	private double highlightEnd;
	private Paint highlightPaint;
	private Drawable highlightDrawable;
	private Paint wellPaint;
	private Drawable wellDrawable;
	private float alphaMultiplier;
	/**
	 * Equals 255 × view alpha × alphaMultiplier and is applied to every drawable and paint; alpha
	 * 0.5 with multiplier 0.8 gives 102.
	 */
	private int computedAlpha;

	public SpineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.SpineView);

		this.topMargin = 0;
		this.bottomMargin = 0;
		this.spacing = 0;

		Resources resources = getContext().getResources();

		for (int i = 0, n = typedArray.getIndexCount(); i < n; ++i) {
			int attr = typedArray.getIndex(i);

			// For each colour attribute a drawable is tried first, then a colour from the same
			// resource id, and a default colour when neither resolves or the id is absent.
			if (attr == 4) {
				// Well drawable or color.
				int resourceId = typedArray.getResourceId(attr, 0);
				int color = 0;

				if (resourceId != 0) {
					try {
						wellDrawable = resources.getDrawable(resourceId);
					} catch (Resources.NotFoundException ignore) {
					}
					if (wellDrawable == null) {
						try {
							color = resources.getColor(resourceId);
						} catch (Resources.NotFoundException ignore) {
						}
					}
				}

				if (wellDrawable == null) {
					if (color == 0) {
						color = Color.parseColor("#B4000000");
					}
					wellPaint = new Paint();
					wellPaint.setColor(color);
				}

			} else if (attr == 1) {
				// Highlight drawable or color.
				int resourceId = typedArray.getResourceId(attr, 0);
				int color = 0;

				if (resourceId != 0) {
					try {
						highlightDrawable = resources.getDrawable(resourceId);
					} catch (Resources.NotFoundException ignore) {
					}
					if (highlightDrawable == null) {
						try {
							color = resources.getColor(resourceId);
						} catch (Resources.NotFoundException ignore) {
						}
					}
				}

				if (highlightDrawable == null) {
					if (color == 0) {
						color = Color.parseColor("#FFFFFFFF");
					}
					highlightPaint = new Paint();
					highlightPaint.setColor(color);
				}

			} else if (attr == 3) {
				this.topMargin = typedArray.getDimensionPixelSize(attr, 0);

			} else if (attr == 0) {
				this.bottomMargin = typedArray.getDimensionPixelSize(attr, 0);

			} else if (attr == 2) {
				this.spacing = typedArray.getDimensionPixelSize(attr, 0);
			}
		}

		typedArray.recycle();

		// Default the well and highlight paints when the attributes are not set.
		if (wellDrawable == null && wellPaint == null) {
			wellPaint = new Paint();
			wellPaint.setColor(Color.parseColor("#B4000000"));
		}
		if (highlightDrawable == null && highlightPaint == null) {
			highlightPaint = new Paint();
			highlightPaint.setColor(Color.parseColor("#FFFFFFFF"));
		}

		// Default the spacing to 2dip.
		if (this.spacing == 0) {
			// On a display with density 3 this gives 6 px.
			this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, resources.getDisplayMetrics());
		}

		// Start assuming that the heights fit.
		this.heightsFit = true;
		this.heightScale = 0;
		this.alphaMultiplier = 1.0f;
		this.computedAlpha = (int) (getAlpha() * 255);
	}

	// <editor-fold desc="View Bounds Handling">
	public void setVerticalPadding(int paddingTop, int paddingBottom) {
		if (paddingTop == getPaddingTop() && paddingBottom == getPaddingBottom()) {
			// Nothing to do.
			return;
		}
		// This call also resets left and right padding to 0; the changed band height means the
		// scale and bitmap must be rebuilt.
		super.setPadding(0, paddingTop, 0, paddingBottom);
		this.heightScale = 0;
		this.cachedBitmap = null;
		invalidate();
	}
	// </editor-fold>

	// <editor-fold desc="Events">
	public void setHighlight(double highlightStart, double highlightEnd) {
		this.highlightStart = highlightStart;
		this.highlightEnd = highlightEnd;
		// Only invalidates: the highlight is drawn over the cached bitmap each frame, so the
		// bitmap stays valid.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (wellHeights == null || wellHeights.size() == 0) {
			return;
		}
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop() + topMargin;
		int paddingRight = getWidth() - getPaddingRight();
		// The band runs from paddingTop to paddingBottom, both including the attribute margins.
		int paddingBottom = getHeight() - getPaddingBottom() - bottomMargin;

		if (this.heightScale == 0) {
			// Add up the total height.
			double totalHeight = 0;
			for (Object _wellHeight : wellHeights) {
				Double wellHeight = (Double) _wellHeight;
				totalHeight += wellHeight;
			}

			// Set the vertical scale.
			this.heightScale =
					(float) (paddingBottom - paddingTop - ((wellHeights.size() - 1) * spacing)) / totalHeight;
			this.heightsFit = true;
			for (Object _wellHeight : wellHeights) {
				// Make sure that each well is at least three spaces high.
				Double wellHeight = (Double) _wellHeight;
				// In that example every well must round to more than 18 px; a well of 0.2 units
				// (14 px) clears heightsFit.
				if (((int) Math.round(wellHeight * heightScale)) <= spacing * 3) {
					this.heightsFit = false;
					break;
				}
			}

			if (!this.heightsFit) {
				// Compute the scale to set a minimum height.
				this.heightScale = (float) (paddingBottom - spacing * 3) / totalHeight;
			}
		}

		if (cachedBitmap == null) {
			// Draw everything to a bitmap.
			cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas _canvas = new Canvas(cachedBitmap);

			// Draw the background
			Drawable background = getBackground();
			if (background != null) {
				background.setAlpha(computedAlpha);
				background.setBounds(0, 0, getWidth(), getHeight());
				background.draw(_canvas);
			}

			if (heightsFit) {
				int numWells = wellHeights.size();
				int wellTop = paddingTop;
				for (int i = 0; i < numWells; ++i) {
					double wellHeight = (Double) wellHeights.get(i);
					int converted_well_height = (int) Math.round(wellHeight * heightScale);
					int wellBottom = wellTop + converted_well_height;
					if (i == numWells - 1) {
						// The last well is stretched to the band's bottom to absorb rounding from
						// the per-well conversions.
						wellBottom = paddingBottom;
					}
					if (wellDrawable != null) {
						wellDrawable.setBounds(paddingLeft, wellTop, paddingRight, wellBottom);
						wellDrawable.setAlpha(computedAlpha);
						wellDrawable.draw(_canvas);
					} else {
						wellPaint.setAlpha(computedAlpha);
						_canvas.drawRect(paddingLeft, wellTop, paddingRight, wellBottom, wellPaint);
					}

					wellTop += converted_well_height + spacing;
				}
			} else {
				if (wellDrawable != null) {
					wellDrawable.setBounds(paddingLeft, paddingTop, paddingRight, paddingBottom);
					wellDrawable.setAlpha(computedAlpha);
					wellDrawable.draw(_canvas);
				} else {
					wellPaint.setAlpha(computedAlpha);
					_canvas.drawRect(paddingLeft, paddingTop, paddingRight, paddingBottom, wellPaint);
				}
			}
		}

		// Draw the bitmap.
		canvas.drawBitmap(cachedBitmap, 0, 0, null);

		if (this.heightsFit) {
			// Walks the wells in order, clipping the highlight to each well and shifting by one
			// spacing per well so gaps stay unhighlighted. With the 72 px example and range
			// 0.5–1.5, the first well is lit from 36 to 72 px, then min becomes 1 and the second
			// from 78 to 114 px before cumulative height 2 stops the loop.
			double min = this.highlightStart;
			double max = this.highlightEnd;
			double cumHeight = 0;
			for (Object _wellHeight : wellHeights) {
				double wellHeight = (Double) _wellHeight;
				cumHeight += wellHeight;
				if (cumHeight > min) {
					double highlightHeight = Math.min(cumHeight, max);
					if (highlightDrawable != null) {
						highlightDrawable.setBounds(paddingLeft,
								((int) Math.round(min * heightScale)) + paddingTop,
								paddingRight,
								((int) Math.round(highlightHeight * heightScale)) + paddingTop);
						highlightDrawable.setAlpha(computedAlpha);
						highlightDrawable.draw(canvas);
					} else {
						highlightPaint.setAlpha(computedAlpha);
						canvas.drawRect(paddingLeft, ((int) Math.round(min * heightScale)) + paddingTop, paddingRight, ((int) Math.round(highlightHeight * heightScale)) + paddingTop, highlightPaint);
					}
					if (cumHeight >= max) {
						break;
					}
					min = cumHeight;
				}

				// Runs for every well, including those wholly above the highlight, so each later
				// well is offset by all the gaps before it.
				paddingTop += spacing;
			}
		} else {
			// Just draw the swatch.
			if (highlightDrawable != null) {
				// Without per-well gaps the range maps straight through the scale from the band's
				// top.
				highlightDrawable.setBounds(paddingLeft, ((int) Math.round(highlightStart * heightScale)) + paddingTop, paddingRight, ((int) Math.round(highlightEnd * heightScale)) + paddingTop);
				highlightDrawable.setAlpha(computedAlpha);
				highlightDrawable.draw(canvas);
			} else {
				highlightPaint.setAlpha(computedAlpha);
				canvas.drawRect(paddingLeft, ((int) Math.round(highlightStart * heightScale)) + paddingTop, paddingRight, ((int) Math.round(highlightEnd * heightScale)) + paddingTop, highlightPaint);
			}
		}
	}

	@Override
	protected boolean onSetAlpha(int i) {
		// Reject all automatically set alpha changes via state.
		super.onSetAlpha(i);
		// Returning true tells the framework the view applies alpha itself, so it is not applied
		// again over computedAlpha.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		this.heightScale = 0;
		this.cachedBitmap = null;
		invalidate();
	}
	// </editor-fold>

	// <editor-fold desc="Alpha">
	@Override
	public void setAlpha(float alpha) {
		// Call to super will call onSetAlpha(i) with an alpha ranging from 0..255.
		// Alpha remains 0..1f.
		super.setAlpha(alpha);

		// Wipe the drawn base because we will have to re-draw to render the alpha.
		this.cachedBitmap = null;
		this.computedAlpha = (int) ((255 * alpha) * alphaMultiplier);
		invalidate();
	}

	public void setAlphaMultiplier(float alphaMultiplier) {
		// Equal values return early so the cached bitmap is not discarded needlessly.
		if (this.alphaMultiplier == alphaMultiplier) {
			return;
		}
		this.alphaMultiplier = alphaMultiplier;

		this.cachedBitmap = null;
		this.computedAlpha = (int) ((255 * getAlpha()) * this.alphaMultiplier);
		invalidate();
	}
	// </editor-fold>

	// <editor-fold desc="Data Model">
	public void setWellHeights(List<Double> wellHeights) {
		// Resetting the scale and bitmap makes the next draw lay the wells out again for the new
		// heights.
		this.wellHeights = wellHeights;
		this.heightScale = 0;
		this.cachedBitmap = null;
		invalidate();
	}
	// </editor-fold>
}
