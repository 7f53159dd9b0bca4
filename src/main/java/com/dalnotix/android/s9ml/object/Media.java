package com.dalnotix.android.s9ml.object;

/**
 * The media elements of S9ML (vocabulary.s9ml.Media) as objects that ReflectionObjectEmitter fills
 * by attribute name.
 */
public class Media {

    public static class Img {
        public String id;
        public String src;
        public String width;
        public String height;
    }

    public static class Audio {
        public String id;
        public String src;
        public String title;
    }

    public static class Video {
        public String id;
        public String src;
        public String poster;
        public String width;
        public String height;
    }
}
