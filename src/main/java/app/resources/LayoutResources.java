/*
 * Collects layout resource IDs from R.layout as static int fields, the values passed when a layout
 * is inflated. Several of these share names with view IDs in IdResources, but they are distinct
 * layout IDs.
 */
package app.resources;

import com.dalnotix.android.axis.R;

/** Layout resource lookup helper */
public abstract class LayoutResources {

  public static final int web_reader_webview = R.layout.web_reader_webview;

  public static final int web_reader_scrollview = R.layout.web_reader_scrollview;

  public static final int web_reader_poptip = R.layout.web_reader_poptip;
  
  public static final int previewable_view_container = R.layout.previewable_view_container;

  public static final int display_settings_view = R.layout.display_settings_view;

  /**
   * The stub exhibit UI uses three separate layout IDs: the main view and two groups.
   */
  public static final int stub_exhibit_view = R.layout.stub_exhibit_view;

  public static final int stub_exhibit_thumbnail_group = R.layout.stub_exhibit_thumbnail_group;

  public static final int stub_exhibit_actionable_ui_group =
      R.layout.stub_exhibit_actionable_ui_group;
  
  public static final int readercard_upper_preview = R.layout.readercard_upper_preview;
  
  public static final int readercard_lower_preview = R.layout.readercard_lower_preview;
  
  public static final int chapter_preview = R.layout.chapter_preview;
}
