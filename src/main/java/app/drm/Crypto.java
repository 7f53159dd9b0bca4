/*
 * Decrypts a 16-byte ciphertext given as hex with a 16-byte key given as hex, using the ECB cipher
 * from CipherUtils. It returns null instead of throwing on bad input or cipher errors.
 */
package app.drm;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import com.dalnotix.commons.CipherUtils;
import com.dalnotix.commons.EventIdGenerator;

public abstract class Crypto {
    public static byte[] decrypt(String key32, String md5) {
        if (key32 == null || md5 == null) {
            return null;
        }

        if (key32.length() != 32) {
            return null;
        }

        // Both strings must be exactly 32 characters, which decode as hex to 16 bytes each.
        if (key32.length() != md5.length()) {
            return null;
        }

        byte[] encryptedSecret = EventIdGenerator.hexToBytes(md5);
        byte[] decodedKey = EventIdGenerator.hexToBytes(key32);
        try {
            Cipher cipher = CipherUtils.createEcbCipher(decodedKey, false);
            return cipher.doFinal(encryptedSecret);
        } catch (InvalidKeyException e) {
            return null;
        } catch (BadPaddingException e) {
            return null;
        } catch (IllegalBlockSizeException e) {
            return null;
        }
    }
}
