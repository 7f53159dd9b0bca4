package settings;

/**
 * How the reader hides its controls: on a tap, or by itself. Stored by its key string.
 */
public enum QuietMode
{
    TAP("tap"),
    AUTO("auto");

    private final String key;

    QuietMode(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    /**
     * A null or unknown key falls back to TAP and never returns null.
     */
    public static QuietMode fromKey(String key)
    {
        for (QuietMode mode : values()) {
            if (mode.key.equals(key)) {
                return mode;
            }
        }
        return TAP;
    }
}
