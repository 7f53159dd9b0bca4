/*
 * Copies drawable resource IDs from the generated R class into static int fields, so the rest of
 * the code has one place to look them up. The class holds nothing but these fields and, being
 * abstract, cannot be instantiated directly. Callers pass a field straight to whatever Android
 * call takes a drawable ID. If a drawable is renamed or removed, the matching line here stops
 * compiling.
 */
package app.resources;

import com.dalnotix.android.axis.R;

/** Drawable resource lookup helper */
public abstract class DrawableResources {

  public static final int ic_axis_notification_icon = R.drawable.ic_axis_notification_icon;

  /**
   * Background, foreground and monochrome launcher drawables are three separate IDs, and nothing
   * here combines them.
   */
  public static final int ic_launcher_background = R.drawable.ic_launcher_background;
  public static final int ic_launcher_foreground = R.drawable.ic_launcher_foreground;
  public static final int ic_launcher_monochrome = R.drawable.ic_launcher_monochrome;
  
  public static final int ic_notification_download_error = R.drawable.ic_notification_download_error;

  public static final int ic_menu_book_home = R.drawable.ic_menu_book_home;

  public static final int ic_notification_dalnotix = R.drawable.ic_notification_dalnotix;

  public static final int ic_menu_read_normal = R.drawable.ic_menu_read_normal;

  public static final int font_control_underline = R.drawable.font_control_underline;

  /**
   * These two names also appear in IdResources, but there they come from R.id. They are different
   * resource types with different values, so they must not be swapped.
   */
  public static final int poptip_arrow = R.drawable.poptip_arrow;

  public static final int poptip_background = R.drawable.poptip_background;

  public static final int poptip_bottom_gradient = R.drawable.poptip_bottom_gradient;

  public static final int shadow_reader_card = R.drawable.shadow_reader_card;

  public static final int shadow_stub_thumbnail = R.drawable.shadow_stub_thumbnail;

  public static final int btn_settings_off = R.drawable.btn_settings_off;
  public static final int btn_settings_on = R.drawable.btn_settings_on;
  public static final int button_on_off_toggle = R.drawable.button_on_off_toggle;
  public static final int ic_reader_chapter_transition_arrow = R.drawable.ic_reader_chapter_transition_arrow;
  /**
   * The normal and pressed chapter-transition button drawables each come in a plain and an inset
   * form, four IDs in all. The caller chooses among them.
   */
  public static final int btn_reader_card_chapter_transition_normal = R.drawable.btn_reader_card_chapter_transition_normal;
  public static final int btn_reader_card_chapter_transition_normal_inset = R.drawable.btn_reader_card_chapter_transition_normal_inset;
  public static final int btn_reader_card_chapter_transition_pressed = R.drawable.btn_reader_card_chapter_transition_pressed;
  public static final int btn_reader_card_chapter_transition_pressed_inset = R.drawable.btn_reader_card_chapter_transition_pressed_inset;

  public static final int ic_reader_card_loader_arrow = R.drawable.ic_reader_card_loader_arrow;

  /**
   * This mask shares the stub_exhibit_title_thumbnail name stem with a view ID in IdResources, but
   * it is a drawable ID.
   */
  public static final int stub_exhibit_title_thumbnail_mask = R.drawable.stub_exhibit_title_thumbnail_mask;

  public static final int ic_notification_action_download = R.drawable.ic_notification_action_download;

  public static final int ic_notification_action_read_normal = R.drawable.ic_notification_action_read_normal;
}
