package com.dalnotix.commons;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES ciphers keyed by a book's identifier, and the MD5 digest its signatures use. */
public class CipherUtils {
    private CipherUtils() {}

    /** AES in ECB mode with PKCS#5 padding. */
    public static Cipher createEcbCipher(byte[] key, boolean encrypt) throws InvalidKeyException {
        Cipher cipher = getInstance("AES/ECB/PKCS5Padding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    /** AES in CBC mode with PKCS#5 padding. */
    public static Cipher createCbcCipher(byte[] key, byte[] iv, boolean encrypt) throws InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher cipher = getInstance("AES/CBC/PKCS5Padding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /** The MD5 digest of the data followed by the salt's UTF-8 bytes. */
    public static byte[] digest(byte[] data, String salt) {
        MessageDigest md5 = getDigest();
        md5.update(data);
        md5.update(salt.getBytes(StandardCharsets.UTF_8));
        return md5.digest();
    }

    private static MessageDigest getDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (GeneralSecurityException e) {
            throw new AssertionError(e);
        }
    }

    private static Cipher getInstance(String transformation) {
        try {
            return Cipher.getInstance(transformation);
        } catch (GeneralSecurityException e) {
            throw new AssertionError(e);
        }
    }
}
