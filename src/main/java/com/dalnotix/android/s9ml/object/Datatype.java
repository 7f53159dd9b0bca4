/*
 * Gives names to the value kinds and enumerations used by blueprint attributes. Every named alias
 * below resolves, link by link, to String.class, so the aliases differ only in name.
 */
package com.dalnotix.android.s9ml.object;

import java.lang.reflect.Type;

public class Datatype {

    public enum EnumerationType {
        nothing,
        letter,
        letter_uppercase,
        letter_lowercase,
        number,
        roman,
        roman_uppercase,
        roman_lowercase
    }

    public enum RorationMode {
        free,
        fixed,
        axis,
        plane
    }

    /**
     * Maps the XML Schema base types string, integer and decimal to the Java types String, int and
     * double.
     */
    public static class xsd {
        public static final Type string = String.class;
        public static final Type integer = int.class;
        public static final Type decimal = double.class;
    }

    /**
     * Each constant is initialised from the one above it. The compiler rejects a simple-name
     * reference to a constant declared further down, so a new alias must come after the one it
     * copies.
     */
    public static final Type nonempty = xsd.string;
    public static final Type s9id = nonempty;
    public static final Type path = s9id;
    public static final Type html_path = path;
    public static final Type href_path = html_path;
    public static final Type paths = href_path;
    public static final Type reference = paths;
    public static final Type stream = reference;
    public static final Type url = stream;
    public static final Type web_url = url;
    public static final Type tel = web_url;
    public static final Type geo = tel;
    public static final Type local_fragment = geo;
    public static final Type keywords = local_fragment;
    public static final Type duration = keywords;
    public static final Type xpath = duration;
    public static final Type short_name = xpath;
    public static final Type tag = short_name;
    public static final Type hex_color = tag;
    public static final Type color = hex_color;
    public static final Type nstag = color;
    public static final Type dimmension = nstag;
    public static final Type alias = dimmension;

}
