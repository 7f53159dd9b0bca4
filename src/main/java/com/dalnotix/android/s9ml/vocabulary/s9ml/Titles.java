package com.dalnotix.android.s9ml.vocabulary.s9ml;

import com.dalnotix.android.s9ml.Tag;

/** Title-like elements: their inner markup is kept as text. */
public class Titles {

    public static class TextTag extends Tag {
        public TextTag(String name) {
            super(name);
            acceptXmlAsText();
        }
    }
}
