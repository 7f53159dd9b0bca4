/*
 * Defines the fields shared by every blueprint, along with the annotation, location and bubble
 * shapes that concrete blueprints such as Assessment reuse. getText and getIndexForAnnotation are
 * the only behaviour; everything else is plain data.
 */
package com.dalnotix.android.s9ml.object;

public class Blueprint {

    public String id;
    public String alias;
    public String pattern;
    public String title;
    public String caption;
    public String cite;
    public int startpage;
    public String designation;
    public int sourcepage;
    public String enumeration;
    public int spineheight;
    public String previewimg;

    public static class Annotation {

        public static class Location {

            public double x;
            public double y;

        }

        public static class Destination {

            public double x;
            public double y;

        }

        public String id;
        public String orientation;
        public Location location;
        public Destination destinations[];
        public String text;
        public String snippet;

        /**
         * Wraps text in text tags when it is set, and otherwise returns snippet unchanged, which
         * is null when neither field is set. For example, text "Hi" gives "<text>Hi</text>".
         */
        public String getText() {
            if (text != null) {
                return "<text>" + text + "</text>";
            } else {
                return snippet;
            }
        }

    }

    public static class Annotations {

        public Annotation[] annotations;
        public String type;

        /**
         * Compares by reference, not equals, so only the very instance stored in annotations
         * matches. Returns -1 when the instance is absent; annotations must be non-null.
         */
        public int getIndexForAnnotation(Annotation an) {
            for (int i = 0; i < annotations.length; i++) {
                if (annotations[i] == an) {
                    return i;
                }
            }
            return -1;
        }

    }

    /**
     * Three-dimensional, unlike Annotation.Location; Bubble's location and destinations resolve to
     * this class.
     */
    public static class Location {
        public double x;
        public double y;
        public double z;
    }

    public static class Bubble {

        public static final String TAILLEFT = "tailleft";
        public static final String TAILRIGHT = "tailright";
        public static final String TAILUP = "tailup";
        public static final String TAILDOWN = "taildown";

        public String orientation;
        public String label;
        public Location location;
        public Location[] destinations;

    }

}
