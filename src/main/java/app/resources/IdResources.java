/*
 * Holds view ID constants copied from R.id, the values used to find views inside inflated layouts.
 * Each field mirrors one R.id entry under the same name. Renaming or removing an ID in the layout
 * XML makes the matching line here fail to compile, instead of failing at lookup time. The class
 * holds only these fields and is abstract, so it cannot be instantiated directly.
 */
package app.resources;

import com.dalnotix.android.axis.R;

/** ID resource lookup helper */
public abstract class IdResources {
  public static final int base_container = R.id.base_container;

  /**
   * These preview view IDs differ from readercard_upper_preview and readercard_lower_preview in
   * LayoutResources, which are layout IDs rather than view IDs.
   */
  public static final int upper_preview = R.id.upper_preview;

  public static final int lower_preview = R.id.lower_preview;

  public static final int reader_stub_view = R.id.reader_stub_view;

  public static final int preview_image = R.id.preview_image;

  public static final int preview_title = R.id.preview_title;

  public static final int webView = R.id.webView;

  /**
   * web_reader_scrollview also names a layout in LayoutResources. This field is the R.id value, a
   * different resource type with a different number.
   */
  public static final int web_reader_scrollview = R.id.web_reader_scrollview;

  public static final int reader_web_view = R.id.reader_web_view;

  /**
   * The poptip_ names here are view IDs. DrawableResources has drawables under the same names, and
   * the two sets are not interchangeable.
   */
  public static final int poptip_bottom_gradient = R.id.poptip_bottom_gradient;

  public static final int poptip_container = R.id.poptip_container;

  public static final int poptip_arrow = R.id.poptip_arrow;

  public static final int font_size_setting_view = R.id.font_size_setting_view;

  public static final int page_number_setting_view = R.id.page_number_setting_view;

  /**
   * The four selection IDs share their numbering with font_size_selection_1_desc through
   * font_size_selection_4_desc in StringResources.
   */
  public static final int font_size_selection_1 = R.id.font_size_selection_1;

  public static final int font_size_selection_2 = R.id.font_size_selection_2;

  public static final int font_size_selection_3 = R.id.font_size_selection_3;

  public static final int font_size_selection_4 = R.id.font_size_selection_4;

  public static final int font_size_div_1 = R.id.font_size_div_1;
  public static final int font_size_div_2 = R.id.font_size_div_2;
  public static final int font_size_div_3 = R.id.font_size_div_3;
  public static final int font_selection_indicator = R.id.font_selection_indicator;
  public static final int font_size_selection_template = R.id.font_size_selection_template;

  public static final int font_size_page_number_divider = R.id.font_size_page_number_divider;

  public static final int page_number_button = R.id.page_number_button;
  
  /**
   * These are the view IDs inside the chapter preview. chapter_preview itself is a layout in
   * LayoutResources.
   */
  public static final int chapter_preview_arrow = R.id.chapter_preview_arrow;
  public static final int chapter_preview_icon = R.id.chapter_preview_icon;
  public static final int chapter_preview_next_chapter = R.id.chapter_preview_next_chapter;
  public static final int chapter_preview_title = R.id.chapter_preview_title;
  public static final int previewable_contents_container = R.id.previewable_contents_container;
  
  public static final int stub_exhibit_chapter_thumbnail = R.id.stub_exhibit_chapter_thumbnail;
  public static final int stub_exhibit_title_thumbnail = R.id.stub_exhibit_title_thumbnail;
  public static final int stub_exhibit_message = R.id.stub_exhibit_message;
  
  public static final int stub_exhibit_chapter_thumbnail_group = R.id.stub_exhibit_chapter_thumbnail_group;
  public static final int stub_exhibit_downloading_indicator_group = R.id.stub_exhibit_downloading_indicator_group;

  public static final int stub_exhibit_download_button = R.id.stub_exhibit_download_button;
  
  /**
   * This declaration is wrapped across two lines only because of its length. Like the rest, it
   * copies one R.id field.
   */
  public static final int stub_exhibit_downloading_progress_label =
      R.id.stub_exhibit_downloading_progress_label;
}
