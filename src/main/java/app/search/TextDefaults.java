package app.search;

/**
 * Falls back to a default for a text that was not given.
 */
class TextDefaults {

    static String orDefault(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }
}
