/*
 * Describes an exhibit by bundle history id, title and id, and accepts its chapters.
 */
package com.dalnotix.android;

import java.util.List;

public interface ExhibitDescriptor {
    public String getBundleHistoryId();
    public String getExhibitTitle();
    public String getExhibitId();
    public void setChapters(List chapters);
}
