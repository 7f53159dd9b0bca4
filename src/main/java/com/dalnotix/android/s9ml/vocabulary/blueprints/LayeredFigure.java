/*
 * Builds the layeredfigure tag: a blueprint base with a layers wrapper of layer tags, an image
 * type, a caption and a cite. tag(root) makes a new instance on each call and forwards root to
 * BaseTag.
 */
package com.dalnotix.android.s9ml.vocabulary.blueprints;

import com.dalnotix.android.s9ml.Tag;
import com.dalnotix.android.s9ml.vocabulary.s9ml.Media;

public class LayeredFigure extends Blueprint {

    static class LayeredTag extends Blueprint.BaseTag {

        private LayeredTag(boolean root) {
            super("layeredfigure", root);

            Tag layer = new Tag("layer");
            // Here id is a child tag, not an attribute.
            layer.acceptOne(new Tag("id"));
            layer.acceptOne(Media.img);
            layer.acceptOne(annotations);

            Tag layers = new Tag("layers").passThrough();
            layers.acceptOneOrMore("layers", layer);
            acceptOne(layers);

            acceptOne(Image.type);

            acceptOne(caption);
            acceptOne(cite);

        }

    }

    public static Tag tag(boolean root) {
        return new LayeredTag(root);
    }

}
