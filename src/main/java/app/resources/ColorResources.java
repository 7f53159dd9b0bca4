/*
 * Copies color resource IDs from the generated R class into static int fields, so callers use
 * these names instead of R.color directly. Each field is set once, when the class is initialized.
 */
package app.resources;

import com.dalnotix.android.axis.R;

/** Color resource lookup helper */
public abstract class ColorResources {
  public static final int content_color = R.color.content_color;

  public static final int white = R.color.white;

  public static final int black = R.color.black;

  public static final int transparent = R.color.transparent;

  public static final int dark_gray_85_text = R.color.dark_gray_85_text;

  public static final int light_gray_15 = R.color.light_gray_15;

  public static final int light_gray_5 = R.color.light_gray_5;

  public static final int light_yellow_background = R.color.light_yellow_background;

  public static final int dalnotix_4_viridian = R.color.dalnotix_4_viridian;
}
