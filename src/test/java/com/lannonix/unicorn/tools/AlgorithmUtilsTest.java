/*
 * Checks that encryptString gives text different from its input, non-ASCII letters included, and
 * that decryptString restores the input. decryptString answers "" for an empty string or for text
 * encryptString did not produce.
 */
package com.lannonix.unicorn.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmUtilsTest {

    /** The stored password reads back (MapService's restart, SetLockActivity). */
    @Test
    public void storedPasswordReadsBack() {
        String stored = AlgorithmUtils.encryptString("pässw0rd");
        assertNotEquals("pässw0rd", stored);
        assertEquals("pässw0rd", AlgorithmUtils.decryptString(stored));
        assertEquals("", AlgorithmUtils.decryptString(""));
        assertEquals("", AlgorithmUtils.decryptString("not written by encryptString"));
    }
}
