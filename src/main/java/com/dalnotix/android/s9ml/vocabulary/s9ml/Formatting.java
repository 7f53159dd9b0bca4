package com.dalnotix.android.s9ml.vocabulary.s9ml;

import com.dalnotix.android.s9ml.Tag;

/** Formatted text blocks (captions, citations, questions): their inner markup is kept as text. */
public class Formatting {

    public static class FormattedTextTag extends Tag {
        public FormattedTextTag(String name) {
            super(name);
            acceptXmlAsText();
        }
    }
}
