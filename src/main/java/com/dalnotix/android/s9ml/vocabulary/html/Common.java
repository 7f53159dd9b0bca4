package com.dalnotix.android.s9ml.vocabulary.html;

/** HTML attributes shared by S9ML elements. */
public class Common {

    public static class Attrs {
        public static final String[] hyperlink = {"href", "target"};
    }
}
