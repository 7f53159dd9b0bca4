/*
 * Declares the tag grammar shared by blueprint types. BaseTag supplies the root attributes, the
 * title and optional root marking, and BubbleTag defines an annotation's orientation, label,
 * location and destinations. The static caption, cite, annotation and annotations tags are reused
 * by subclasses such as LayeredFigure. Static fields initialise in textual order, so annotation
 * must stay above annotations, whose factory reads it.
 */
package com.dalnotix.android.s9ml.vocabulary.blueprints;

import com.dalnotix.android.s9ml.Tag;
import com.dalnotix.android.s9ml.vocabulary.Util;
import com.dalnotix.android.s9ml.vocabulary.s9ml.CoreTypes;
import com.dalnotix.android.s9ml.vocabulary.s9ml.Formatting;
import com.dalnotix.android.s9ml.vocabulary.s9ml.Titles;

public class Blueprint {

    static final class Attr {
    }

    public static final class Image {

        public static final String TYPE_PHOTO = "photo";
        public static final String TYPE_ILLUSTRATION = "illustration";

        public static final Tag type = new Tag("type").acceptOnlyText();

    }

    static final class Annotation {

        static final class Attr {

            static final String type = "type";

        }

        /**
         * Shared with the image fill-in annotation in Assessment. The location tag and each
         * destination tag take the same CoreTypes.Attr.location attribute set, mirroring Bubble's
         * location and destinations fields.
         */
        public static class BubbleTag extends Tag {

            public BubbleTag(String ident) {
                super(ident);

                Tag orientation = new Tag("orientation");
                orientation.acceptOnlyText();
                acceptOne(orientation);

                Tag label = new Tag("label");
                label.acceptOnlyText();
                acceptOne(label);

                Tag location = new Tag("location");
                location.acceptAttrs(CoreTypes.Attr.location);
                acceptOne(location);

                Tag destinations = new Tag("destinations").passThrough();

                Tag destination = new Tag("destination");
                destination.acceptAttrs(CoreTypes.Attr.location);
                destinations.acceptOneOrMore("destinations", destination);

                acceptOne(destinations);

            }

        }

    }

    static class Slider {

        static class Attr {

            static final String value = "value";
            static final String discrete = "discrete";

        }

        /**
         * A text tag that also takes a value attribute; start and end differ only in name.
         */
        private static class EdgeTag extends Titles.TextTag {

            public EdgeTag(String ident) {
                super(ident);

                acceptAttr(Attr.value);

            }

        }

        static final Tag label = new Titles.TextTag("label");
        static final Tag start = new EdgeTag("start");
        static final Tag end = new EdgeTag("end");

    }

    public final static Tag caption = new Formatting.FormattedTextTag("caption");
    public final static Tag cite = new Formatting.FormattedTextTag("cite");
    /**
     * Must precede annotations. annotationsTag reads this field by simple name inside a method,
     * which compiles in any order but would add null if it ran first.
     */
    public final static Tag annotation = annotationTag();
    public static final Tag annotations = annotationsTag();

    public static class BaseTag extends Tag {

        /**
         * Root attributes, then page attributes, then spineheight and previewimg, joined by
         * Util.concatAll once and shared by every BaseTag.
         */
        final static String attrs[] = Util.concatAll(CoreTypes.Attr.root,
                new String[][]{CoreTypes.Attr.page, {"spineheight", "previewimg"}});

        public BaseTag(String ident) {
            this(ident, true);
        }

        /**
         * root decides whether root() is called, and that call runs last, after the attributes and
         * title are registered. The one-argument constructor passes true.
         */
        public BaseTag(String ident, boolean root) {
            super(ident);

            acceptAttrs(attrs);

            acceptOne(CoreTypes.title);

            if (root) {
                root();
            }

        }

    }

    /**
     * Adds id plus snippet, text, frame, transform and camera to the bubble grammar. snippet and
     * text match the two fields that Blueprint.Annotation.getText chooses between.
     */
    private static Tag annotationTag() {
        Tag annotation = new Annotation.BubbleTag("annotation");

        annotation.acceptAttr("id");

        annotation.acceptOne(new Formatting.FormattedTextTag("snippet"));
        annotation.acceptOne(new Formatting.FormattedTextTag("text"));
        annotation.acceptOne(CoreTypes.frame);
        annotation.acceptOne(CoreTypes.transform);
        annotation.acceptOne(CoreTypes.camera);

        return annotation;
    }

    /**
     * Unlike the other wrappers, this tag is not passThrough. It takes a type attribute and
     * collects annotations under the group name annotations, reusing the single shared annotation
     * tag.
     */
    static Tag annotationsTag() {
        Tag annotations = new Tag("annotations");

        annotations.acceptOneOrMore("annotations", annotation);
        annotations.acceptAttr(Annotation.Attr.type);

        return annotations;
    }

}
