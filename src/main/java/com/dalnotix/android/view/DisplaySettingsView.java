/*
 * Shows font-size and page-number controls backed by the "DisplaySettingsPref" shared preferences.
 * After inflation, four font buttons and a toggle are found and wired to onClick. Each layout pass
 * repaints them from the stored values and centres the indicator under the chosen size. A click
 * stores the new value, animates the indicator and text colours from the old button to the new
 * one, then passes new and old values to the optional listener. Static helpers turn a stored size
 * from 1 to 4 into a text scale.
 */
package com.dalnotix.android.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalnotix.android.utils.ScreenLayoutUtils;

import app.resources.ColorResources;
import app.resources.IdResources;

/**
 * View for displaying settings for font size and page number
 */

public class DisplaySettingsView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Optional; while null, changes are still saved but nobody is told.
	 */
	private OnSettingChangeListener listener;
	/**
	 * Non-null only while a font-selection animation runs; both end and cancel clear it, so the
	 * next click can cancel a running one.
	 */
	private ValueAnimator colorAnimator;
	private int unselectedColor;
	/**
	 * HSV forms of the two text colours, filled in onFinishInflate and blended channel by channel
	 * during the animation.
	 */
	private final float[] unselectedHsv = new float[3];
	private int selectedColor;
	private final float[] selectedHsv = new float[3];
	/**
	 * Index i holds the button for font size i + 1; an entry stays null if the layout has no view
	 * with that id.
	 */
	private Button[] fontButtons;
	private View indicator;
	private OnOffToggleButton pageNumberButton;

	public interface OnSettingChangeListener {
		public void onSettingChanged(String setting, Object newValue,
				Object oldValue);
	}

	public DisplaySettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sizes 1 to 4 map to their button ids; any other size yields 0.
	 */
	private static int getFontSizeButtonId(int size) {
		int size_id = 0;
		switch (size) {
		case 1:
			size_id = IdResources.font_size_selection_1;
			break;
		case 2:
			size_id = IdResources.font_size_selection_2;
			break;
		case 3:
			size_id = IdResources.font_size_selection_3;
			break;
		case 4:
			size_id = IdResources.font_size_selection_4;
			break;
		}

		return size_id;
	}

	public static double getFontScale(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"DisplaySettingsPref", Context.MODE_PRIVATE);
		// Size 2 is used when nothing is stored, which gives a scale of 1.1.
		int size_id = pref.getInt("FontSizeSettingKey", 2);
		return fontScaleFor(size_id);
	}

	public static double fontScaleFor(int size_id) {
		double fontScale = 1.0;
		// Sizes 1 to 4 give 1.0, 1.1, 1.2 and 1.3; any other value keeps the 1.0 default, so 7
		// gives 1.0.
		switch (size_id) {
		case 1:
			fontScale = 1.0;
			break;
		case 2:
			fontScale = 1.1;
			break;
		case 3:
			fontScale = 1.2;
			break;
		case 4:
			fontScale = 1.3;
			break;
		}

		return fontScale;
	}

	private boolean isSettingEnabled(String settingKey) {
		// The page-number setting is offered only on tablet layouts; every other key, the font
		// size included, is always enabled.
		if (settingKey.equals("PageNumberSettingKey")) {
			return ScreenLayoutUtils.isTabletLayout(getContext());
		}
		return true;
	}

	/**
	 * Shows or hides the setting views and the divider between them
	 * depending on which settings are enabled.
	 */
	public void updateSettingVisibility() {
		View fontSettingView = this.findViewById(
				IdResources.font_size_setting_view);
		if (this.isSettingEnabled("FontSizeSettingKey")) {
			fontSettingView.setVisibility(VISIBLE);
		} else {
			fontSettingView.setVisibility(GONE);
		}

		View pageNumberView = this.findViewById(
				IdResources.page_number_setting_view);
		if (this.isSettingEnabled("PageNumberSettingKey")) {
			pageNumberView.setVisibility(VISIBLE);
		} else {
			pageNumberView.setVisibility(GONE);
		}
		/* Set divider visibility */
		View divider = this.findViewById(IdResources.font_size_page_number_divider);
		// The divider separates the two settings, so it shows only when both are visible.
		if (fontSettingView.getVisibility() == VISIBLE
				&& pageNumberView.getVisibility() == VISIBLE) {
			divider.setVisibility(VISIBLE);
		} else {
			divider.setVisibility(GONE);
		}
	}

	public void onClick(View v) {
		SharedPreferences pref = this.getContext().getSharedPreferences(
				"DisplaySettingsPref", Context.MODE_PRIVATE);
		for (int i = 0; i < 4; i++) {
			if (fontButtons[i] == v) {
				int oldSize = pref.getInt("FontSizeSettingKey", 2);
				int newSize = i + 1;
				// Tapping the size that is already stored skips the save, the animation and the
				// listener, and just returns.
				if (newSize != oldSize) {
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("FontSizeSettingKey", newSize);
					// commit writes synchronously, so the value is stored before the listener
					// below hears of it.
					editor.commit();

					// Animate font selection
					if (colorAnimator != null)
						colorAnimator.cancel();

					final float startX = indicator.getX();
					// Centres the indicator under the new button: a button at x 100 and 80 wide
					// with a 20-wide indicator gives 100 + (80 - 20) / 2 = 130.
					final float endX = fontButtons[i].getX()
							+ (fontButtons[i].getWidth() - indicator.getWidth())
							/ 2;
					final Button newButton = fontButtons[i];
					// The previous button is found from the stored size, so this relies on that
					// value being between 1 and 4.
					final Button oldButton = fontButtons[oldSize - 1];

					colorAnimator = ValueAnimator.ofFloat(0f, 1f);
					colorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
					colorAnimator.setDuration(150);
					colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							// Runs from 0 to 1 over 150 ms on an accelerate-decelerate curve; the
							// same value drives both the slide and the colour blend.
							float interpolation = ((Float)animation.getAnimatedValue());

							// Translate the selection indicator from previous to new selection
							indicator.setX(startX + (endX - startX) * interpolation);

							// HSV interpolation to fade between selected and unselected text colors.
							float[] hsv = {
									unselectedHsv[0] + (selectedHsv[0] - unselectedHsv[0]) * interpolation,
									unselectedHsv[1] + (selectedHsv[1] - unselectedHsv[1]) * interpolation,
									unselectedHsv[2] + (selectedHsv[2] - unselectedHsv[2]) * interpolation };
							// At 0.5 each hue, saturation and value channel sits halfway between
							// the two colours; the new button moves toward the selected colour
							// while the old one moves the opposite way.
							newButton.setTextColor(Color.HSVToColor(hsv));
							hsv = new float[] {
									selectedHsv[0] + (unselectedHsv[0] - selectedHsv[0]) * interpolation,
									selectedHsv[1] + (unselectedHsv[1] - selectedHsv[1]) * interpolation,
									selectedHsv[2] + (unselectedHsv[2] - selectedHsv[2]) * interpolation };
							oldButton.setTextColor(Color.HSVToColor(hsv));
						}
					});
					colorAnimator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// Ensure the menu is in the correct final state on end
							indicator.setX(endX);
							newButton.setTextColor(selectedColor);
							oldButton.setTextColor(unselectedColor);
							colorAnimator = null;
						}

						@Override
						public void onAnimationCancel(Animator animation) {
							// A cancelled run keeps its mid-animation look until a later onLayout
							// repaints colours and position from the stored values.
							colorAnimator = null;
						}
					});
					colorAnimator.start();

					if (this.listener != null) {
						this.listener.onSettingChanged("FontSizeSettingKey",
								new Integer(newSize), new Integer(oldSize));
					}
				}
				return;
			}
		}
		// Reached only when v matched none of the font buttons.
		if (v == this.pageNumberButton) {
			boolean oldVal = pref.getBoolean("PageNumberSettingKey", true);
			SharedPreferences.Editor editor = pref.edit();
			// Flips the stored boolean, whose default is true, then animates the toggle to the new
			// value.
			editor.putBoolean("PageNumberSettingKey", !oldVal);
			editor.commit();
			this.pageNumberButton.animateToState(!oldVal);
			if (this.listener != null) {
				this.listener.onSettingChanged("PageNumberSettingKey",
						new Boolean(!oldVal), new Boolean(oldVal));
			}
		}
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		this.getContext().getResources();

		fontButtons = new Button[4];
		indicator = findViewById(IdResources.font_selection_indicator);
		unselectedColor = getResources().getColor(ColorResources.dark_gray_85_text);
		selectedColor = getResources().getColor(ColorResources.content_color);

		Color.colorToHSV(unselectedColor, unselectedHsv);
		Color.colorToHSV(selectedColor, selectedHsv);

		for (int i = 0; i < 4; i++) {
			// Button ids come from sizes 1 to 4; a missing button stays null and gets no click
			// listener.
			fontButtons[i] = (Button) this.findViewById(getFontSizeButtonId(i + 1));
			if (fontButtons[i] != null) {
				fontButtons[i].setOnClickListener(this);
			}
		}

		pageNumberButton = (OnOffToggleButton) this
				.findViewById(IdResources.page_number_button);
		pageNumberButton.setOnClickListener(this);
	}

	/**
	 * Stored state is reapplied on every layout pass because centring the indicator needs button
	 * positions and widths that exist only after layout.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Context context = this.getContext();
		SharedPreferences pref = context.getSharedPreferences(
				"DisplaySettingsPref", Context.MODE_PRIVATE);
		if (pref != null) {
			int size_id = pref.getInt("FontSizeSettingKey", 2);
			for (int i = 0; i < 4; i++) {
				if ((i + 1) == size_id) {
					fontButtons[i].setTextColor(selectedColor);
					indicator.setX(fontButtons[i].getX()
					        + (fontButtons[i].getWidth() - indicator.getWidth()) / 2);
				} else {
					fontButtons[i].setTextColor(unselectedColor);
				}
			}
			boolean enabled = pref.getBoolean("PageNumberSettingKey", true);
			// Applied with setState here, not animateToState as in onClick.
			this.pageNumberButton.setState(enabled);
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setOnChangeListener(OnSettingChangeListener listener) {
		this.listener = listener;
	}
}
