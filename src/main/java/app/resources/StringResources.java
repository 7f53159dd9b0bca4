/*
 * Maps string resource names to their R.string IDs as static int fields. They cover exhibit
 * titles, download and update notification texts, button titles, reader settings labels and a few
 * shared_ prefixed values. Only the IDs are held here, and the text stays in the string resources.
 * Callers still resolve each value through the Android resource system, which picks the locale.
 * Removing or renaming a string resource breaks compilation of the matching line here.
 */
package app.resources;

import com.dalnotix.android.axis.R;

/** String resource lookup helper */
public abstract class StringResources {
  // General action/message
  public static final int untitled_section = R.string.untitled_section;

  public static final int untitled_exhibit = R.string.untitled_exhibit;

  /**
   * auth_error_dissmiss keeps exactly that spelling, because it has to match the R.string field it
   * copies.
   */
  public static final int auth_error_dissmiss = R.string.auth_error_dissmiss;

  public static final int cancel = R.string.cancel;

  public static final int exhibit_type_not_supported = R.string.exhibit_type_not_supported;

  public static final int app_name = R.string.app_name;

  public static final int opening_exhibit = R.string.opening_exhibit;

  public static final int content_download_notification_generic_description =
      R.string.content_download_notification_generic_description;

  public static final int content_download_notification_start_reading_tap =
      R.string.content_download_notification_start_reading_tap;

  /**
   * The singular and _plural forms are two plain string IDs rather than one plurals resource.
   * Resources.getQuantityString cannot take them, so the caller must pick between the two IDs from
   * the count itself.
   */
  public static final int content_download_notification_completed_downloads =
      R.string.content_download_notification_completed_downloads;
  public static final int content_download_notification_completed_downloads_plural =
      R.string.content_download_notification_completed_downloads_plural;
  
  /**
   * Download error texts come as one ID specific to disk space and one general ID.
   */
  public static final int content_download_notification_error_insufficient_disk_space =
      R.string.content_download_notification_error_insufficient_disk_space;

  public static final int content_download_notification_error_general =
      R.string.content_download_notification_error_general;

  public static final int content_download_notification_downloading =
      R.string.content_download_notification_downloading;

  public static final int content_download_notification_installing =
      R.string.content_download_notification_installing;

  public static final int content_download_notification_unpacking =
      R.string.content_download_notification_unpacking;

  public static final int content_download_notification_failed_text =
      R.string.content_download_notification_failed_text;

  /**
   * Pending downloads use the same singular and _plural split as the completed-downloads pair
   * above.
   */
  public static final int content_download_notification_pending_downloads =
      R.string.content_download_notification_pending_downloads;
  public static final int content_download_notification_pending_downloads_plural =
      R.string.content_download_notification_pending_downloads_plural;
  
  public static final int content_download_notification_failed_sub =
      R.string.content_download_notification_failed_sub;

  public static final int content_download_notification_pending_retry_text =
      R.string.content_download_notification_pending_retry_text;

  public static final int content_download_notification_chapter =
      R.string.content_download_notification_chapter;

  /**
   * These strings belong to the stub exhibit view, whose layout and view IDs are in
   * LayoutResources and IdResources.
   */
  public static final int stub_exhibit_cannot_find_chapter_error_message =
      R.string.stub_exhibit_cannot_find_chapter_error_message;

  public static final int stub_exhibit_view_in_store = R.string.stub_exhibit_view_in_store;

  public static final int stub_exhibit_ready_to_read = R.string.stub_exhibit_ready_to_read;

  public static final int exhibit_owned_but_not_yet_downloaded =
      R.string.exhibit_owned_but_not_yet_downloaded;

  public static final int exhibit_downloading = R.string.exhibit_downloading;

  public static final int exhibit_not_owned = R.string.exhibit_not_owned;

  public static final int start_reading_button_title = R.string.start_reading_button_title;
  
  /**
   * Two downloading button titles exist, with IDs that differ only in the with_progress part. The
   * caller picks one.
   */
  public static final int downloading_with_progress_button_title =
      R.string.downloading_with_progress_button_title;

  public static final int downloading_button_title = R.string.downloading_button_title;
  
  public static final int pending_retry_button_title = R.string.pending_retry_button_title;
  
  public static final int download_now_button_title = R.string.download_now_button_title;

  public static final int content_download_notification_toc = R.string.content_download_notification_toc;

  /**
   * The four shared_firestore_ entries hold string resource IDs, not the values themselves. The
   * actual strings are read from resources at run time.
   */
  public static final int shared_firestore_storage_url = R.string.shared_firestore_storage_url;

  public static final int shared_firestore_android_key = R.string.shared_firestore_android_key;

  public static final int shared_firestore_project_id = R.string.shared_firestore_project_id;

  public static final int shared_firestore_android_app_id = R.string.shared_firestore_android_app_id;

  /**
   * This alert title is a separate ID from exhibit_type_not_supported, which is declared near the
   * top.
   */
  public static final int stub_exhibit_not_supported_exhibit_type_alert_title =
      R.string.stub_exhibit_not_supported_exhibit_type_alert_title;

  public static final int error_legacy_poptip_feature_not_supported_msg =
      R.string.error_legacy_poptip_feature_not_supported_msg;

  public static final int reader_page_number_error_message = R.string.reader_page_number_error_message;

  /**
   * The font size descriptions are numbered one to four, matching font_size_selection_1 through
   * font_size_selection_4 in IdResources.
   */
  public static final int font_size_selection_1_desc = R.string.font_size_selection_1_desc;

  public static final int font_size_selection_2_desc = R.string.font_size_selection_2_desc;

  public static final int font_size_selection_3_desc = R.string.font_size_selection_3_desc;

  public static final int font_size_selection_4_desc = R.string.font_size_selection_4_desc;

  public static final int display_settings_font_size = R.string.display_settings_font_size;

  public static final int show_page_numbers = R.string.show_page_numbers;

  public static final int display_settings_page_numbers = R.string.display_settings_page_numbers;
  
  /**
   * The next- and previous-chapter preview labels are separate IDs, so each direction has its own
   * text.
   */
  public static final int web_reader_chapter_preview_next_chapter =
      R.string.web_reader_chapter_preview_next_chapter;
  
  public static final int web_reader_chapter_preview_previous_chapter =
      R.string.web_reader_chapter_preview_previous_chapter;;
  
  /**
   * Two paused texts name a reason, and content_download_notification_paused is declared
   * separately further down.
   */
  public static final int content_download_notification_paused_no_connection =
      R.string.content_download_notification_paused_no_connection;

  public static final int content_download_notification_paused_storage_low =
      R.string.content_download_notification_paused_storage_low;

  /**
   * Update notification texts use the content_update_ prefix, apart from the content_download_
   * group around them.
   */
  public static final int content_update_notification_book_updated_text =
      R.string.content_update_notification_book_updated_text;

  public static final int content_update_notification_applying_update_text =
      R.string.content_update_notification_applying_update_text;
  
  public static final int content_download_notification_paused =
      R.string.content_download_notification_paused;

  public static final int content_download_notification_dalnotix =
      R.string.content_download_notification_dalnotix;

  public static final int content_predownload_notification_dalnotix =
      R.string.content_predownload_notification_dalnotix;
}
