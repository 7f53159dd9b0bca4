package com.dalnotix.android.drm;

/**
 * The ".side" file beside an encrypted file, read from JSON: the cipher, its iv (base64) and the
 * signature (hex) of the content.
 */
public class Side {
    public String algorithm;
    public String iv;
    public String signature;
}
