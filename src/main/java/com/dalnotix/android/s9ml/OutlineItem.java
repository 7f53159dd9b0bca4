package com.dalnotix.android.s9ml;

import android.content.Context;

/**
 * An entry of a chapter outline: an exhibit or a section of one.
 */
public interface OutlineItem {

    /** {@link Outline#EXHIBIT_TYPE} or {@link Outline#SECTION_TYPE}. */
    int getType();

    String getTitle(Context context);

    String getExhibitId();

    String getSectionId();
}
