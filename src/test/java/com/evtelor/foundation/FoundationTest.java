/*
 * Checks that EncryptUtils' two request encodings each round-trip a query string containing
 * non-ASCII text, each carry their own prefix, and produce different bodies.
 */
package com.evtelor.foundation;

import com.norsaren.utils.EncryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The protocol's two encodings of request values and replies. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    private final EncryptUtils enc = EncryptUtils.getInstance();

    @Test
    public void bothEncodingsRoundTrip() {
        String text = "time=1700000000000&imei=abc&username=13800000001&term=全景 3D";
        String one = enc.encryptUrlParam1(text);
        String two = enc.encryptUrlParam2(text);
        assertTrue(one.startsWith("01"));
        assertTrue(two.startsWith("02"));
        // Comparing past the two-character prefix shows the encodings differ in their bodies, not
        // only in the marker.
        assertNotEquals(one.substring(2), two.substring(2));
        assertEquals(text, enc.decryptUrlParam1(one));
        assertEquals(text, enc.decryptUrlParam2(two));
    }
}
