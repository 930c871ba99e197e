/*
 * Round-trips text through TripleDesCipher with a fixed key and checks the edge cases. Empty input
 * stays empty both ways, and input that cannot be decrypted comes back as an empty string instead
 * of throwing.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cts.live.app.StartApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Triple-DES of the values kept in the settings. */
@RunWith(RobolectricTestRunner.class)
public class TripleDesCipherTest {
    private static final String KEY = "c%t/s6=-";

    /** Both ways, empty input, a bad cipher text, and the stored "uid" as RegisterTask reads it. */
    @Test
    public void encryptDecrypt() {
        // Mixes ASCII, punctuation and Chinese characters so the round trip covers multi-byte
        // text.
        String plain = "10.0.0.2:80,节目 1";
        String cipher = TripleDesCipher.encrypt(plain, KEY);
        assertNotEquals(plain, cipher);
        assertEquals(plain, TripleDesCipher.decrypt(cipher, KEY));
        assertEquals("", TripleDesCipher.encrypt("", KEY));
        assertEquals("", TripleDesCipher.decrypt("", KEY));
        assertEquals("", TripleDesCipher.decrypt("not base64 cipher!", KEY));

        // Writes through the application's shared editor and reads through configPreferences,
        // which both exist only once Robolectric has run StartApplication.onCreate.
        StartApplication.configEditor.putString("uid", TripleDesCipher.encrypt("1234567890123456", KEY)).commit();
        assertEquals("1234567890123456",
                TripleDesCipher.decrypt(StartApplication.configPreferences.getString("uid", ""), KEY));
    }
}
