package com.dalnotix.commons;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/** Reads a stream through a cipher set up for decrypting. */
public class DecryptingInputStream extends CipherInputStream {
    public DecryptingInputStream(InputStream in, Cipher cipher) {
        super(in, cipher);
    }
}
