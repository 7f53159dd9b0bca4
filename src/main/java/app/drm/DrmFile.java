package app.drm;

import android.util.Base64;

import com.google.gson.JsonSyntaxException;
import com.dalnotix.android.drm.Side;
import com.dalnotix.commons.CipherUtils;
import com.dalnotix.commons.DecryptingInputStream;
import com.dalnotix.commons.EventIdGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Cipher;

import com.google.gson.Gson;

/**
 * Wrapper for files encrypted with AES128_CBC or AES128_ECB.
 */
public class DrmFile {
    File baseFile;
    File encryptedFile;
    Side sideInfo;

    static boolean isValidSide(Side side) {
        return side.algorithm != null &&
        side.signature != null &&
        (side.algorithm.equals("AES-128-ECB") || (side.algorithm.equals("AES-128-CBC") && side.iv != null));
    }

    public DrmFile(File file) {
        if (file.exists()) {
            baseFile = file;
        } else {
            String enc = file.getAbsolutePath();
            File side = new File(enc + ".side");
            File encrypted = new File(enc + "");

            if (side.exists() && encrypted.exists()) {
                try {
                    FileInputStream in = new FileInputStream(side);
                    InputStreamReader reader = new InputStreamReader(in);
                    Side candidateSide = (Side) new Gson().fromJson(reader, Side.class);
                    reader.close();
                    if (isValidSide(candidateSide)) {
                        sideInfo = candidateSide;
                        encryptedFile = encrypted;
                    }
                } catch (JsonSyntaxException e) {
                    // oh well, we tried
                } catch (IOException e) {

                }
            }
        }
    }

    /** Returns whether this file is available, in either encrypted or plaintext form. */
    public boolean isAvailable() {
        if (baseFile != null && baseFile.isFile()) {
            return true;
        }
        return encryptedFile != null && encryptedFile.isFile();
    }

    /** Returns whether this file has an encrypted file. */
    public boolean hasEncryptedFile() {
        return encryptedFile != null;
    }

    /**
     * Returns a reference to the plaintext or encrypted file, regardless of whether it is available
     * yet. The file may be null.
     */
    public File getFile() {
        if (baseFile != null) return baseFile;
        if (encryptedFile != null) return encryptedFile;
        return null;
    }

    /**
     * Decrypts the first 16 bytes of the encrypted file and checks them against the signature
     * in the .side file of this book.
     */
    public boolean verifySignature(byte[] bundleIdentifier) {
        if (baseFile != null) throw new AssertionError("Cannot be used on a base file");
        if (encryptedFile == null) throw new AssertionError("Cannot be used on a non-existent file");

        byte[] buffer = new byte[16];
        try {
            InputStream stream = openDecryptedStream(bundleIdentifier);
            int position;
            for (position = 0; position < buffer.length; ++position) {
                int value = stream.read();
                if (value == -1) {
                    break;
                }
                buffer[position] = (byte) value;
            }
            stream.close();
            if (position < buffer.length) {
                return false;
            }
        } catch (InvalidKeyException e) {
            return false;
        } catch (InvalidAlgorithmParameterException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        byte[] expected = CipherUtils.digest(buffer, "");
        return Arrays.equals(EventIdGenerator.hexToBytes(sideInfo.signature), expected);
    }

    /**
     * Opens a stream for regular, non-encrypted files. If the file was encrypted, an AssertionError
     * is thrown. If it wasn't found for some reason, an AssertionError is thrown.
     */
    public InputStream openBaseStream() {
        if (baseFile == null) throw new AssertionError("Only works on base file");
        try {
            return new FileInputStream(baseFile);
        } catch (FileNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a decrypting stream over the encrypted file. */
    public InputStream openDecryptedStream(byte[] bundleIdentifier) throws InvalidAlgorithmParameterException, InvalidKeyException {
        if (encryptedFile == null) throw new AssertionError("Cannot be used on a non-existent file");

        Cipher cipher;
        if (sideInfo.algorithm.equals("AES-128-ECB")) {
            cipher = CipherUtils.createEcbCipher(bundleIdentifier, false);
        } else {
            byte[] iv = Base64.decode(sideInfo.iv, Base64.DEFAULT);
            cipher = CipherUtils.createCbcCipher(bundleIdentifier, iv, false);
        }
        FileInputStream input;
        try {
            input = new FileInputStream(encryptedFile);
        } catch (FileNotFoundException e) {
            throw new AssertionError(e);
        }

        return new DecryptingInputStream(input, cipher);
    }
}
