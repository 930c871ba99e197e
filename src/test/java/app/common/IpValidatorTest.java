/*
 * Checks IpValidator.isValid against accepted dotted quads and a set of malformed or non-IPv4
 * strings.
 */
package app.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which resolved portal addresses are usable (IPv4 dotted quads). */
@RunWith(RobolectricTestRunner.class)
public class IpValidatorTest {

    /** Usable: four parts 0..255. Not: IPv6, wrong part count, out of range, empty or non-digit parts. */
    @Test
    public void usableAddresses() {
        assertTrue(IpValidator.isValid("127.0.0.1"));
        assertTrue(IpValidator.isValid("255.255.255.0"));
        // Each bad case covers one rejection: IPv6, three or five parts, a part over 255, an empty
        // part, a trailing dot, letters, and a four-digit part even though its value is 4.
        String[] bad = {"::1", "1.2.3", "1.2.3.4.5", "256.1.1.1", "1..2.3", "1.2.3.", "a.b.c.d", "1.2.3.0004"};
        for (String ip : bad) {
            // The address itself is the failure message, so a failing case names itself.
            assertFalse(ip, IpValidator.isValid(ip));
        }
    }
}
