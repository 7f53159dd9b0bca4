package com.dalnotix.commons;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing helpers: a password's hex hash, and a cache key's hex hash.
 */
public final class Download {
    private Download() {}

    /** The lower-case hex SHA-256 of the text's UTF-8 bytes. */
    public static String toHexHash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A file-name-safe key for a cache entry. */
    public static String hashKey(String key) {
        return toHexHash(key);
    }
}
