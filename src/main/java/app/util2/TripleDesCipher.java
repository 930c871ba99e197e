/*
 * Both directions build the same 24-byte DESede key from the key text and create a new Cipher on
 * each call. encrypt encodes the plain text as UTF-8 and the result as Base64 without line breaks,
 * and decrypt reverses both steps. Every failure is swallowed and returned as the empty string, so
 * a caller cannot tell a failed call from an empty value.
 */
package app.util2;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES (DESede/ECB/PKCS5Padding) for the values kept in the settings. The key text is
 * repeated to the 24 bytes DESede needs; cipher text is Base64.
 */
public class TripleDesCipher {
    /**
     * Returns the Base64 cipher text of plain, or "" for null or empty input.
     */
    public static String encrypt(String plain, String key) {
        if (plain == null || plain.length() == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, makeKey(key));
            // UTF-8 is used in both directions, so non-ASCII text comes back unchanged from
            // decrypt.
            byte[] out = cipher.doFinal(plain.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the plain text of a Base64 cipher text, or "" for null or empty input and for a
     * value that does not decrypt with this key.
     */
    public static String decrypt(String cipherText, String key) {
        if (cipherText == null || cipherText.length() == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, makeKey(key));
            // When Base64.decode or doFinal throws, as for mangled Base64 or padding that does not
            // check out, the catch returns "".
            byte[] out = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec makeKey(String key) throws Exception {
        // Key bytes repeat to fill 24 positions. A 10-byte key text fills 0..9 with bytes 0..9,
        // repeats them in 10..19, and uses bytes 0..3 in 20..23. A key text of 24 bytes or more is
        // cut to its first 24.
        byte[] keyBytes = key.getBytes("UTF-8");
        byte[] full = new byte[24];
        for (int i = 0; i < full.length; i++) {
            full[i] = keyBytes[i % keyBytes.length];
        }
        return new SecretKeySpec(full, "DESede");
    }
}
