/*
 * Attribute id arrays for reading styled attributes, each paired with index constants. An index
 * constant is the position of its attribute in the array, e.g. SpineView_spineSpace = 2 is the
 * third entry. Reordering or inserting entries therefore needs the matching constants renumbered,
 * or lookups will read the wrong attribute.
 */
package com.dalnotix.android;

public abstract class StyleableIds {
   /**
    * Five attributes, indexed 0 to 4 by the SpineView constants below.
    */
   public static final int[] SpineView = {
         R.attr.spineBottomMargin,
         R.attr.spineScrollBar,
         R.attr.spineSpace,
         R.attr.spineTopMargin,
         R.attr.spineWell
   };
   public static final int SpineView_spineBottomMargin = 0;
   public static final int SpineView_spineScrollBar = 1;
   public static final int SpineView_spineSpace = 2;
   public static final int SpineView_spineTopMargin = 3;
   public static final int SpineView_spineWell = 4;

   /**
    * Four attributes, indexed 0 to 3 by the constants below.
    */
   public static final int[] UpdateSummaryView = {
         R.attr.unreadCount,
         R.attr.updateBackground,
         R.attr.updateImage,
         R.attr.updateTitle
   };
   public static final int UpdateSummaryView_unreadCount = 0;
   public static final int UpdateSummaryView_updateBackground = 1;
   public static final int UpdateSummaryView_updateImage = 2;
   public static final int UpdateSummaryView_updateTitle = 3;

   /**
    * A single attribute, so its only index is 0.
    */
   public static final int[] VideoFragment = {
         R.attr.shouldShowVideoControls
   };
   public static final int VideoFragment_shouldShowVideoControls = 0;
}
