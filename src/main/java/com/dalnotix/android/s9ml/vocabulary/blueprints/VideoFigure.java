package com.dalnotix.android.s9ml.vocabulary.blueprints;

import com.dalnotix.android.s9ml.Tag;
import com.dalnotix.android.s9ml.vocabulary.s9ml.Media;

/** The video figure blueprint: a video with caption and citation. */
public class VideoFigure {

    public static Tag tag() {
        Tag tag = new Blueprint.BaseTag("videofigure");
        tag.acceptOne(Media.video);
        tag.acceptOne(Blueprint.caption);
        tag.acceptOne(Blueprint.cite);
        return tag;
    }
}
