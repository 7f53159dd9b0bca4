package com.dalnotix.commons;

import java.text.Normalizer;
import java.util.Locale;
import java.util.UUID;

/** Client-side ids for events and search sessions, and the small string helpers that go with them. */
public class EventIdGenerator {
    private EventIdGenerator() {}

    /** A new random id. */
    public static String generate() {
        return UUID.randomUUID().toString();
    }

    /** Decodes a string of hex digits; two digits a byte. */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** A key that sorts titles alphabetically regardless of case and accents. */
    public static String toSortableKey(String text) {
        if (text == null) return "";
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.trim().toLowerCase(Locale.ROOT);
    }
}
